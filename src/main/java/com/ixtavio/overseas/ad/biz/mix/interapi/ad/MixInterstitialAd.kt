/*
 * Shows an image interstitial by launching MixInterstitialAdActivity with the picture URL, the
 * store URI and the compliance info as JSON extras, then registering a callback with
 * InterstitialAdDispatcher. On expose, the callback keeps the activity's AdFrameLayout and starts
 * view monitoring on it, with this ad as the monitor listener. The monitor's onExpose then records
 * the exposure event and the exposure time and stops monitoring. Click and dismiss go through the
 * callback to the click utility, the ad listener and the close report. show clears the dispatcher
 * before launching, and destroy clears it as well.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import android.app.Activity
import android.content.Intent
import com.ixtavio.ad.overseas.base.ktext.toJson
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.IInterstitialAd
import com.ixtavio.overseas.ad.api.IInterstitialAdAction
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.IViewMonitorListener
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.MixReportUtils
import com.ixtavio.overseas.ad.biz.mix.api.MixInterstitialAdActivity
import com.ixtavio.overseas.ad.biz.mix.api.utils.MixAdClickActionUtil
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.cmn.base.delegate.AdFrequencyDelegate
import com.ixtavio.overseas.ad.cmn.base.widget.AdFrameLayout

/**
 *
 * 混插广告
 *
 */
class MixInterstitialAd(interstitialAdData: AdData) : MixBaseAd(interstitialAdData),
	IMultipleAd, IInterstitialAd, IViewMonitorListener {

	val tag = "MixInterstitialAd"
	private var adFrameLayout: AdFrameLayout? = null

	/**
	 * A URL is returned only when storeUri is non-empty and picUrl is non-null and non-empty;
	 * otherwise the result is "". For example, an empty storeUri with a valid picUrl gives "", so
	 * isLoaded is false.
	 */
	private fun getInterstitialPicUrl(): String {
		return if(adData.storeUri.isNotEmpty())
			adData.picUrl?.let {
				if(it.isNotEmpty()) {
					adData.picUrl
				}else {
					""
				}
			} ?: ""
		else
			""
	}

	override fun destroy() {
		// The destroyed flag is set before the base class teardown and before the dispatcher is
		// cleared.
		mIsDestroy = true
		super.destroy()
		InterstitialAdDispatcher.destroy()
	}

	override fun isLoaded(): Boolean {
		return getInterstitialPicUrl().isNotEmpty()
	}

	/**
	 * Cover changes are only logged here; they change no state.
	 */
	override fun isViewCover(isCover: Boolean) {
		AdLogUtils.d(tag, "isViewCover  $isCover")
	}

	fun setAdFrameLayout(adFrameLayout: AdFrameLayout?) {
		this.adFrameLayout = adFrameLayout
	}

	private fun closeViewMonitor() {
		adFrameLayout?.closeViewMonitor()
	}

	private fun openViewMonitor() {
		// Passes posId, false and this ad, so the monitor's callbacks arrive in onExpose and
		// isViewCover.
		adFrameLayout?.openViewMonitor(posId, false, this)
	}

	/**
	 * Exposure is recorded from the view monitor, not from the activity callback, and the monitor
	 * is closed after the event is recorded.
	 */
	override fun onExpose() {
		try {
			AdLogUtils.d(tag, "onExpose ====> posId:$posId")
			adData?.let {
				MixReportUtils.recordAdExpEvent(ContextHelper.getAppContext(), it)
				AdFrequencyDelegate.recordAdExpTime(ContextHelper.getAppContext(), posId)
			}
			closeViewMonitor()
		}catch (e: Exception){
			AdLogUtils.e(tag, "onExpose err!! ===> posId:$posId", e)
			AdLogUtils.e(tag, "onExpose err!! ===> posId:$posId adData:$adData")
		}
	}

	override fun show(activity: Activity) {
		InterstitialAdDispatcher.destroy()
		val intent = Intent(activity, MixInterstitialAdActivity::class.java)
		intent.putExtra("interstitial_pic", getInterstitialPicUrl())
		intent.putExtra("interstitial_storeUri", adData.storeUri)
		adData?.let {
			intent.putExtra("interstitial_complianceinfo", it.complianceInfo?.toJson())
		}
		AdLogUtils.d(tag, "show ====> posId:$posId   getInterstitialPicData():${getInterstitialPicUrl()}")
		// The action is registered after startActivity returns.
		activity.startActivity(intent)
		InterstitialAdDispatcher.registerAction(object : IInterstitialAdAction {
			override fun onAdExpose(adFrameLayout: AdFrameLayout) {
				AdLogUtils.d(tag, "onAdExpose ====> posId:$posId")
				// Keeps the layout from the activity so that openViewMonitor and closeViewMonitor
				// act on it.
				this@MixInterstitialAd.adFrameLayout = adFrameLayout
				openViewMonitor()
				try {
					adListener?.onAdExpose()
				}catch (et:Exception) {
					AdLogUtils.e(tag, et)
				}
			}

			override fun onAdClick() {
				AdLogUtils.d(tag, "onAdClick ====> posId:$posId")
				// The click action runs before the listener is told, so a listener exception
				// cannot stop it.
				MixAdClickActionUtil.onMixAdClick(
					ContextHelper.getAppContext(),
					"2",
					adData,
					null,
					false
				)
				try {
					adListener.onAdClick()
				}catch (et:Exception) {
					AdLogUtils.e(tag, et)
				}
			}

			override fun onAdDismissed() {
				AdLogUtils.d(tag, "onAdDismissed ====> posId:$posId")
				try {
					// Close is sent before dismissed; the close report below runs even if the
					// listener throws.
					adListener?.onAdClose()
					adListener?.onAdDismissed()
				}catch (et:Exception) {
					AdLogUtils.e(tag, et)
				}
				MixReportUtils.reportClose(ContextHelper.getAppContext(), adData)
			}
		})
	}

	override fun toString(): String {
		return "\n MixInterstitialAd{" +
				"} " + super.toString()
	}

}
