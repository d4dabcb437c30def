/*
 * Interstitial base that fixes getAdType to the INTERSTITIAL position type in place of AdBase's
 * creative mapping. It reports no video, no earned reward and no raw data.
 */
package com.ixtavio.overseas.ad.third.interapi

import com.ixtavio.overseas.ad.api.IInterstitialAd
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement

abstract class InterstitialAdBase(adPosType: Int, adPosStyle: Int) :
    AdBase(adPosType, adPosStyle),
    IInterstitialAd,
    IMultipleAd {
    /**
     * Returned by getAdPosType and getAdPosStyle, which AdBase's getPosType, getPosStyle and
     * getCreative read.
     */
    private val posType = adPosType
    private val posStyle = adPosStyle

    override fun getAdType(): Int {
        return ChannelPlacement.PosType.INTERSTITIAL.value
    }

    override fun isVideo(): Boolean {
        return false
    }

    override fun isEarnedReward(): Boolean {
        return false
    }

    override fun getRawData(): Any? {
        return null
    }

    override fun getAdPosType(): Int {
        return posType
    }

    override fun getAdPosStyle(): Int {
        return posStyle
    }
}
