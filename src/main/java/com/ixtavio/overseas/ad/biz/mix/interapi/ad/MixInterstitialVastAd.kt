/*
 * Shows an own interstitial with VAST video material by handing the activity to MixVastAd's
 * showInternal, without a reward callback argument.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import android.app.Activity
import com.ixtavio.overseas.ad.api.IInterstitialAd
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData

/**
 * An own interstitial whose material is a VAST video.
 */
class MixInterstitialVastAd(adData: AdData) : MixVastAd(adData), IInterstitialAd {
    override val tag = "MixInterstitialVastAd"

    override fun isLoaded(): Boolean = super.isLoaded()

    override fun show(activity: Activity) {
        showInternal(activity)
    }
}
