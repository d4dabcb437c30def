package com.ixtavio.overseas.ad.third.interapi.rewarded

import android.app.Activity
import com.ixtavio.overseas.ad.api.IRewardCallback
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.api.pro.VungleChannelLoader
import com.ixtavio.overseas.ad.third.interapi.RewardedAdBase
import com.ixtavio.overseas.ad.third.interapi.loader.VungleAdLoader
import com.vungle.ads.RewardedAd

/**
 * Vungle rewarded ad. show hands the reward callback to the reward listener the loader set on the
 * ad, which answers it when Vungle reports the reward or a play failure.
 */
class RewardedInnerAd(
    private val rewardedAd: RewardedAd,
    adParams: ThirdAdParams,
    adPosType: Int,
    adPosStyle: Int
) : RewardedAdBase(adPosType, adPosStyle) {

    override fun show(activity: Activity?, rewardCallback: IRewardCallback?) {
        // The callback reaches the listener of whichever Vungle loader built the ad; any other
        // listener type leaves it unanswered.
        when (val listener = rewardedAd.adListener) {
            is VungleChannelLoader.RewardAdListener -> listener.iRewardCallback = rewardCallback
            is VungleAdLoader.RewardedAdListenerImpl -> listener.setRewardCallback(rewardCallback)
        }
        // No readiness check here; the activity goes to Vungle as given.
        rewardedAd.play(activity)
    }

    /**
     * Vungle's creative id when non-null and non-empty, else the request id.
     */
    override fun getAdId(): String = rewardedAd.creativeId.takeUnless { it.isNullOrEmpty() } ?: getReqId()

    override fun getAdSource(): String = "vungle"

    override fun getChannel(): Int = Channel.VUNGLE.value

    override fun isAdValid(): Boolean = rewardedAd.canPlayAd()
}
