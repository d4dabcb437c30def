/*
 * Shows an app-open ad by launching MixAppOpenAdActivity and handing its state over through
 * AppOpenAdDispatcher. If the top activity is already an ad, show starts nothing and only records
 * an exposure event with a page-overlay error code. Otherwise show stores the ad data under its
 * position id, sets the outer listener and the action template delegate, and then starts the
 * activity. Any exception, an ad that is not loaded, or a missing or finishing activity ends in
 * onAdClose followed by onAdDismissed on the ad listener.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import android.app.Activity
import android.content.Intent
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.IAppOpenAd
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.delegate.IMixAdActionTemplateDelegate
import com.ixtavio.overseas.ad.api.helper.ActivityStackHelper
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.MixReportUtils
import com.ixtavio.overseas.ad.biz.mix.api.MixAppOpenAdActivity
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.cmn.base.delegate.TopActivityCheckDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MixAppOpenAd(private val appOpenAdData: AdData) : MixBaseAd(appOpenAdData),
	IAppOpenAd, IMultipleAd {
	private val tag = "MixAppOpenAd"
	private var actionTemplateDelegate: IMixAdActionTemplateDelegate? = null

	override fun destroy() {
		// the delegate is released after a short delay
		CoroutineScope(Dispatchers.IO).launch {
			// The dispatcher keeps its own reference, copied during show, so clearing this field
			// does not remove the delegate from the dispatcher.
			delay(500)
			actionTemplateDelegate = null
		}
		super.destroy()
	}

	/**
	 * The result comes from isAdValid in the base class.
	 */
	override fun isLoaded(): Boolean {
		return isAdValid()
	}

	override fun setMixAdActionTemplateDelegate(mixAdActionTemplateDelegate: IMixAdActionTemplateDelegate?) {
		actionTemplateDelegate = mixAdActionTemplateDelegate
	}

	override fun show(activity: Activity?) {
		try {
			AdLogUtils.d(
				tag,
				"show topActivityIsAd：" + TopActivityCheckDelegate.topActivityIsAd() + "   TopActivity：" + ActivityStackHelper.getTopActivity()
			)
			if (!TopActivityCheckDelegate.topActivityIsAd()) {
				startAppOpenActivity(activity)
			} else {
				// In this branch the listener gets no close or dismiss callback.
				MixReportUtils.recordAdExpEvent(
					ContextHelper.getAppContext(),
					appOpenAdData,
					"0",
					ResponseErr.Expose.EXPOSE_ERROR_CODE_PAGE_OVERLAYS.value
				)
			}
		} catch (e: Exception) {
			AdLogUtils.e(tag, "", e)
			notifyAdClosedAndDismissed()
		}
	}


	override fun toString(): String {
		return "\n MixAppOpenAd{" +
				"} " + super.toString()
	}


	private fun startAppOpenActivity(activity: Activity?) {
		try {
			AdLogUtils.d(tag, "isLoaded() =" + isLoaded() + " AD is = " + appOpenAdData)
			// All three conditions must hold. For example, an activity that is finishing leads to
			// the error log and the close and dismiss callbacks.
			if (isLoaded() && activity != null && !activity.isFinishing) {
				val intent = Intent(activity, MixAppOpenAdActivity::class.java)
				intent.putExtra("adPos", posId)
				// The dispatcher state is written before startActivity, and the map key is the
				// same posId that travels in the "adPos" extra.
				AppOpenAdDispatcher.getAdDataMap()[posId] = appOpenAdData
				// The outer listener is the one that type 0 events reach in the dispatcher.
				AppOpenAdDispatcher.setOuterAdListener(adListener)
				AppOpenAdDispatcher.setMixAdActionTemplateDelegate(actionTemplateDelegate)
				activity.startActivity(intent)
			} else {
				AdLogUtils.e(tag, "show app open ad error! isLoaded == false or activity == null")
				notifyAdClosedAndDismissed()
			}
		} catch (e: Exception) {
			AdLogUtils.e(tag, "", e)
			notifyAdClosedAndDismissed()
		}
	}

	/**
	 * onAdClose is always sent before onAdDismissed, and both are skipped when adListener is null.
	 */
	private fun notifyAdClosedAndDismissed() {
		adListener?.onAdClose()
		adListener?.onAdDismissed()
	}

}
