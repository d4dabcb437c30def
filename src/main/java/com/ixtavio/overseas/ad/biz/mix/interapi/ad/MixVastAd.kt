/*
 * Base for VAST video ads, which subclasses build on by supplying a tag. showInternal passes the
 * VAST markup from admData, the full-screen click flag and the compliance info to
 * MixVastAdActivity. Before starting that activity, it binds the ad listener and an optional
 * reward callback in VastAdCallbackRegistry.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import android.app.Activity
import android.content.Intent
import com.ixtavio.ad.overseas.base.ktext.toJson
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.IRewardCallback
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.mix.api.MixVastAdActivity
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData

/**
 * 混插vast广告
 */
abstract class MixVastAd(adData: AdData) : MixBaseAd(adData),
	IMultipleAd {
	abstract val tag:String
	private var fullScreenSwitch:Boolean = false

	val isFullScreenSwitch:Boolean
		get() = fullScreenSwitch

	/**
	 * Returns "" when admData or its value is null, so isLoaded is true only for non-empty markup.
	 */
	private fun getVastData(): String {
		return adData.admData?.value ?: ""
	}

	override fun destroy() {
		super.destroy()
		// The listener is cleared after the base teardown.
		mAdListener = null
	}

	open fun isLoaded(): Boolean {
		return getVastData().isNotEmpty()
	}

	override fun toString(): String {
		return "MixVastAd(tag='$tag', mAdListener=$mAdListener,adData=$adData)"
	}

	fun showInternal(activity: Activity,rewardCallBack: IRewardCallback? = null) {
		try {
			val intent = Intent(activity, MixVastAdActivity::class.java)
			intent.putExtra(MixVastAdActivity.VAST_DATA_KEY, getVastData())
			// Copied at show time, so isFullScreenSwitch stays false until showInternal runs.
			fullScreenSwitch = adData.videoFullScreenSwitch
			intent.putExtra(MixVastAdActivity.FULL_SCREEN_CLICK_KEY, adData.videoFullScreenSwitch)
			adData?.let {
				intent.putExtra(MixVastAdActivity.AD_COMPLIANCE_KEY, it.complianceInfo?.toJson())
			}
			// Callbacks are bound before the activity starts.
			VastAdCallbackRegistry.bind(this, mAdListener, rewardCallBack)
			activity.startActivity(intent)
		} catch (e: Throwable) {
			AdLogUtils.e(tag, "show vast err e: ", e)
		}
	}
}
