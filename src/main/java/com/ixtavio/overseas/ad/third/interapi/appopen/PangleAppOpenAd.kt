/*
 * Wraps a loaded Pangle app-open ad, together with its load listener, for the shared app-open
 * base. showAppOpenAd uses the same guard as the other app-open wrappers, then attaches an
 * InteractionListener before showing. That listener reports clicks and exposure and destroys the
 * wrapper on dismissal. destroy clears both held references, so isLoaded then reports false. Ads
 * expire 36 hours after obtainAdTime, and getEcpm prefers the price the SDK reports over the base
 * value.
 */
package com.ixtavio.overseas.ad.third.interapi.appopen

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.third.interapi.AppOpenAdBase

/**
 * @Description: pangle
 */
class PangleAppOpenAd(
    private var appOpenAd: PAGAppOpenAd?,
    private var loadListener: PAGAppOpenAdLoadListener?
) : AppOpenAdBase(ChannelPlacement.PosType.APP_OPEN.value, ChannelPlacement.PosStyle.FULL.value) {

    val tag = "PgAppOpenAd"

    /**
     * Returns after logging when the ad is missing or expired, or the activity is null or
     * finishing; exceptions are logged.
     */
    override fun showAppOpenAd(activity: Activity?) {
        try {
            if (!isLoaded() || activity == null || activity.isFinishing) {
                AdLogUtils.e(tag, "show AppOpenAd error!")
                return
            }

            AdLogUtils.i(tag, "show AppOpenAd success!")

            // The listener is attached before show so that the showed event reaches this wrapper.
            appOpenAd?.setAdInteractionListener(InteractionListener(this@PangleAppOpenAd))
            appOpenAd?.show(activity)
            
        } catch (e: Exception) {
            AdLogUtils.e(tag, "", e)
        }

    }

    /**
     * Clears both the ad and the load listener, so isLoaded is false afterwards.
     */
    override fun destroy() {
        try {
            this.adListener.onAdDismissed()
            this.adListener.onAdClose()
        } catch (e: Exception) {
            AdLogUtils.e(tag, e)
        }
        super.destroy()
        appOpenAd = null
        loadListener = null
        AdLogUtils.d(tag, "destroy AppOpenAd !!! >>")
    }

    override fun getAdId(): String {
        return getReqId()
    }

    override fun getAdSource(): String {
        return "pangle"
    }

    override fun getChannel(): Int {
        return Channel.PANGLE.value
    }

    /**
     * 36 h is 129,600,000 ms; an ad obtained 40 h ago fails this check.
     */
    override fun isAdValid(): Boolean {
        //Pg Apps are valid in thirty-six hours
        return System.currentTimeMillis() - obtainAdTime < 36 * 60 * 60 * 1000L
    }

    override fun isVideo(): Boolean {
        return false
    }

    override fun isLoaded(): Boolean {
        return appOpenAd != null && isAdValid()
    }

    /**
     * Reads the "price" extra as a Number, multiplies it by 100 and truncates; e.g. 1.234 gives
     * 123.4 and then 123. A missing or non-numeric price, or one under 0.01, gives 0, and 0 falls
     * back to the base ecpm.
     */
    override fun getEcpm(): Int {
        var ecpm = 0
        try {
            ecpm = ((appOpenAd?.getExtraInfo("price") as? Number)?.toDouble()
                ?.times(100))?.toInt() ?: 0
        } catch (e: Exception) {
            AdLogUtils.e(tag, "", e)
        }
        if (ecpm == 0) {
            ecpm = super.getEcpm()
        }
        AdLogUtils.d(tag, "getEcpm:$ecpm")
        return ecpm
    }

    /**
     * A nested class, not an inner one, so it reaches the wrapper and its tag only through
     * appOpen.
     */
    class InteractionListener(private val appOpen: PangleAppOpenAd) :
        PAGAppOpenAdInteractionListener {

        override fun onAdClicked() {
            EventReportUtils.reportClick(appOpen)
            appOpen.adListener.onAdClick()
            OverseasAdLoaderLogger.d(appOpen.tag, "setAdInteractionListener onAdClicked ")

        }

        /**
         * Destroys the wrapper before notifying the listener.
         */
        override fun onAdDismissed() {
            appOpen.destroy()
            appOpen.adListener.onAdDismissed()
            appOpen.adListener.onAdClose()
            OverseasAdLoaderLogger.d(appOpen.tag, "setAdInteractionListener onAdDismissed ")
        }

        /**
         * Pangle's showed event is the one reported as exposure here.
         */
        override fun onAdShowed() {
            EventReportUtils.recordAdExpEvent(appOpen)
            appOpen.adListener.onAdExpose()
            OverseasAdLoaderLogger.d(appOpen.tag, "setAdInteractionListener onAdShowed ")
        }
    }
}
