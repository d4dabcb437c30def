/*
 * Wraps a loaded Vungle interstitial. Validity comes from the SDK's canPlayAd, and the ad id
 * prefers Vungle's creative id. The play events come from the listener the Vungle loaders set on
 * the SDK ad.
 */
package com.ixtavio.overseas.ad.third.interapi.interstitial

import android.app.Activity
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.InterstitialAdBase
import com.vungle.ads.InterstitialAd

/**
 * Vungle interstitial; the Vungle loaders' listener turns its play events into this ad's listener
 * calls.
 */
class InterstitialInnerAd(
    private val interstitialAd: InterstitialAd,
    adParams: ThirdAdParams,
    adPosType: Int,
    adPosStyle: Int
) : InterstitialAdBase(adPosType, adPosStyle) {

    /**
     * Plays without a readiness check, and the Activity is handed to the SDK as given, even when
     * it is null.
     */
    override fun show(activity: Activity?) {
        interstitialAd.play(activity)
    }

    /**
     * A null or empty creative id falls back to the request id; for example, "" yields getReqId().
     */
    override fun getAdId(): String = interstitialAd.creativeId.takeUnless { it.isNullOrEmpty() } ?: getReqId()

    override fun getAdSource(): String = "vungle"

    override fun getChannel(): Int = Channel.VUNGLE.value

    override fun isAdValid(): Boolean = interstitialAd.canPlayAd()

    override fun isLoaded(): Boolean = isAdValid()
}
