/*
 * Rewarded base that fixes getAdType to the REWARDED position type, reports itself as video, and
 * tracks whether the user earned the reward.
 */
package com.ixtavio.overseas.ad.third.interapi

import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.IRewardedAd
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement

abstract class RewardedAdBase(adPosType: Int, adPosStyle: Int) :
    AdBase(adPosType, adPosStyle),
    IRewardedAd, IMultipleAd {
    private val posType = adPosType
    private val posStyle = adPosStyle

    @JvmField
    protected var earnedReward = false

    fun setEarnedReward(earnedReward: Boolean) {
        this.earnedReward = earnedReward
    }

    override fun getAdType(): Int {
        return ChannelPlacement.PosType.REWARDED.value
    }

    override fun isVideo(): Boolean {
        return true
    }

    override fun isEarnedReward(): Boolean {
        return earnedReward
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
