package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import android.app.Activity
import com.ixtavio.overseas.ad.api.IRewardCallback
import com.ixtavio.overseas.ad.api.IRewardedAd
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData

/**
 * An own rewarded ad: a VAST video whose end earns the reward.
 */
class MixRewardedVastAd(adData: AdData) : MixVastAd(adData), IRewardedAd {
    override val tag = "MixRewardedVastAd"

    /**
     * The callback goes to the VAST screen, which calls onReward at the video's end or onFailed on
     * an earlier close.
     */
    override fun show(activity: Activity, rewardCallback: IRewardCallback?) {
        showInternal(activity, rewardCallback)
    }
}
