/*
 * Wraps a loaded AppLovin MAX interstitial. isAdValid, isLoaded and show all follow the SDK's
 * isReady flag. The show events arrive through AppLovinLoader's listener, and destroy releases the
 * base before the MAX ad.
 */
package com.ixtavio.overseas.ad.third.interapi.interstitial

import android.app.Activity
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.interapi.InterstitialAdBase

/**
 * AppLovin MAX interstitial; AppLovinLoader's listener turns its show events into this ad's
 * listener calls.
 */
class MaxInterstitialThirdAd(
    private val interstitialAd: MaxInterstitialAd,
    adPosType: Int,
    adPosStyle: Int
) : InterstitialAdBase(adPosType, adPosStyle) {

    override fun show(activity: Activity?) {
        // A show while the ad is not ready is only logged; no listener call follows, and the
        // Activity argument is not used.
        if (!interstitialAd.isReady) {
            AdLogUtils.e("MaxInterstitialThirdAd", "show error: ad is not ready")
            return
        }
        interstitialAd.showAd()
    }

    override fun destroy() {
        super.destroy()
        interstitialAd.destroy()
    }

    override fun getAdId(): String = getReqId()

    override fun getAdSource(): String = "applovin"

    override fun getChannel(): Int = Channel.APPLOVIN.value

    /**
     * Readiness is read live from the SDK, so this value can change between calls.
     */
    override fun isAdValid(): Boolean = interstitialAd.isReady

    override fun isLoaded(): Boolean = isAdValid()
}
