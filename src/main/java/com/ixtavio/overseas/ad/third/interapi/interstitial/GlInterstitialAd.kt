/*
 * Holds a loaded Google interstitial until it is shown. show attaches GlFullScreenCallback, so the
 * show events reach this wrapper's listener and the dismiss destroys it. destroy drops the SDK
 * object, which makes both isAdValid and isLoaded false from then on.
 */
package com.ixtavio.overseas.ad.third.interapi.interstitial

import android.app.Activity
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.third.interapi.InterstitialAdBase

/**
 * Google interstitial; valid for an hour after it was loaded.
 */
class GlInterstitialAd(private var interstitialAd: InterstitialAd?) :
    InterstitialAdBase(ChannelPlacement.PosType.INTERSTITIAL.value, ChannelPlacement.PosStyle.FULL.value) {

    override fun show(activity: Activity?) {
        val ad = interstitialAd
        // The reference is null once destroy has run, and a finishing Activity cannot host the
        // full-screen ad, so show logs and returns without any listener call.
        if (ad == null || activity == null || activity.isFinishing) {
            AdLogUtils.e("GlInterstitialAd", "show InterstitialAd error!")
            return
        }
        // The callback is set on every show, so the events of that show are reported against this
        // wrapper.
        ad.fullScreenContentCallback = GlFullScreenCallback(this)
        ad.show(activity)
    }

    override fun destroy() {
        super.destroy()
        interstitialAd = null
    }

    override fun getAdId(): String = getReqId()

    override fun getAdSource(): String = "google"

    override fun getChannel(): Int = Channel.GOOGLE.value

    /**
     * 60 * 60 * 1000 is 3,600,000 ms; an ad obtained 59 minutes ago (3,540,000 ms) is still valid,
     * one obtained 61 minutes ago is not.
     */
    override fun isAdValid(): Boolean =
        interstitialAd != null && System.currentTimeMillis() - obtainAdTime < 60 * 60 * 1000L

    override fun isLoaded(): Boolean = isAdValid()
}
