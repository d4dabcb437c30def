/*
 * Wraps a loaded Facebook interstitial. Readiness is read from the SDK each time, so isAdValid,
 * isLoaded and show all follow the SDK's isAdLoaded flag. The show events arrive through the
 * listener FacebookLoader set on the SDK ad.
 */
package com.ixtavio.overseas.ad.third.interapi.interstitial

import android.app.Activity
import com.facebook.ads.InterstitialAd
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.third.interapi.InterstitialAdBase

/**
 * Facebook interstitial; FacebookLoader's listener turns its show events into this ad's listener
 * calls.
 */
class InterstitialAdWrapper(private val interstitialAd: InterstitialAd) :
    InterstitialAdBase(ChannelPlacement.PosType.INTERSTITIAL.value, ChannelPlacement.PosStyle.FULL.value) {

    override fun show(activity: Activity?) {
        // Showing an unloaded ad is refused here: it is logged and no listener call is made, so
        // the caller sees nothing for that attempt.
        if (!interstitialAd.isAdLoaded) {
            AdLogUtils.e("InterstitialAdWrapper", "show error: ad is not loaded")
            return
        }
        interstitialAd.show()
    }

    override fun destroy() {
        super.destroy()
        // The base is released first, then the SDK ad; after that, isAdLoaded decides validity.
        interstitialAd.destroy()
    }

    override fun getAdId(): String = getReqId()

    override fun getAdSource(): String = "facebook"

    override fun getChannel(): Int = Channel.FACEBOOK.value

    /**
     * Valid only while the SDK still holds a loaded ad.
     */
    override fun isAdValid(): Boolean = interstitialAd.isAdLoaded

    override fun isLoaded(): Boolean = isAdValid()
}
