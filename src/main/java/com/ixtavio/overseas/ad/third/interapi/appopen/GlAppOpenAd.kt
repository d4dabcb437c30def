/*
 * Wraps a loaded Google Mobile Ads app-open ad so it fits the shared app-open base. Showing goes
 * through showAppOpenAd, which checks that the ad is still held and unexpired, installs a
 * FullScreenCallback, shows the ad and records the show time. The callback turns SDK events into
 * event reports and adListener calls. Dismissal goes through destroy, which drops the ad reference
 * so that isLoaded reports false from then on. An ad counts as expired four hours after
 * obtainAdTime.
 */
package com.ixtavio.overseas.ad.third.interapi.appopen

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.third.api.AdMobAppOpenAdStatus
import com.ixtavio.overseas.ad.third.interapi.AppOpenAdBase

/**
 * @Desc: google
 */
class GlAppOpenAd(
    private var appOpenAd: AppOpenAd?
) : AppOpenAdBase(ChannelPlacement.PosType.APP_OPEN.value, ChannelPlacement.PosStyle.FULL.value) {

    val tag = "GlAppOpenAd"

    /**
     * Returns after only logging when the ad is missing or expired, or the activity is null or
     * finishing; any exception is logged, not thrown.
     */
    override fun showAppOpenAd(activity: Activity?) {
        try {
            if (!isLoaded() || activity == null || activity.isFinishing) {
                AdLogUtils.e(tag, "show AppOpenAd error!")
                return
            }
            // The callback is set before show so that events raised during show reach this
            // wrapper.
            appOpenAd?.fullScreenContentCallback = FullScreenCallback(this@GlAppOpenAd)
            appOpenAd?.show(activity)
            // The time is recorded in the shared status object as soon as show returns, without
            // waiting for a showed event.
            AdMobAppOpenAdStatus.setAppOpenAdShowTime(System.currentTimeMillis())
            AdLogUtils.i(tag, "show AppOpenAd success!")

        } catch (e: Exception) {
            AdLogUtils.e(tag, "", e)
        }

    }

    /**
     * Notifies dismissed and close, runs the base cleanup, then drops the SDK ad.
     */
    override fun destroy() {
        try {
            this.adListener.onAdDismissed()
            this.adListener.onAdClose()
        } catch (e: Exception) {
            AdLogUtils.e(tag, "", e)
        }
        super.destroy()
        // From here isLoaded is false, so a later showAppOpenAd returns early.
        appOpenAd = null
        AdLogUtils.d(tag, "destroy AppOpenAd !!! >>")
    }

    override fun getAdId(): String {
        return getReqId()
    }

    override fun getAdSource(): String {
        return "google"
    }

    override fun getChannel(): Int {
        return Channel.GOOGLE.value
    }

    /**
     * Age is measured from obtainAdTime against 14,400,000 ms; e.g. an ad obtained 3 h ago
     * (10,800,000 ms) is valid, and one obtained 5 h ago is not.
     */
    override fun isAdValid(): Boolean {
        //Gl Apps are valid in four hours
        return System.currentTimeMillis() - obtainAdTime < 4 * 60 * 60 * 1000L
    }

    override fun isVideo(): Boolean {
        return false
    }

    /**
     * Needs both a held ad and an unexpired one.
     */
    override fun isLoaded(): Boolean {
        return appOpenAd != null && isAdValid()
    }

    inner class FullScreenCallback(private val appOpen: GlAppOpenAd) :
        FullScreenContentCallback() {

        override fun onAdClicked() {
            super.onAdClicked()
            EventReportUtils.reportClick(appOpen)
            appOpen.adListener.onAdClick()
            AdLogUtils.i(tag, "onAdClicked...")
        }

        /**
         * Destroys the wrapper, clearing the ad, before the listener is told.
         */
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            appOpen.destroy()
            appOpen.adListener.onAdDismissed()
            appOpen.adListener.onAdClose()
            AdLogUtils.i(tag, "onAdDismissedFullScreenContent...")
        }

        /**
         * Passes the SDK code and message to the listener; the ad reference is kept.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            appOpen.adListener.onAdError(adError.code, adError.message)
            AdLogUtils.i(
                tag,
                "onAdFailedToShowFullScreenContent...code=${adError.code}, msg=${adError.message}"
            )
        }

        /**
         * The impression, not the showed event, is what gets reported as exposure.
         */
        override fun onAdImpression() {
            super.onAdImpression()
            EventReportUtils.recordAdExpEvent(appOpen)
            appOpen.adListener.onAdExpose()
            AdLogUtils.i(tag, "onAdImpression...")
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            AdLogUtils.i(tag, "onAdShowedFullScreenContent...")
        }
    }

}
