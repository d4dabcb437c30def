package com.ixtavio.overseas.ad.third.interapi.rewarded

import android.app.Activity
import com.my.target.ads.RewardedAd
import com.ixtavio.overseas.ad.api.IRewardCallback
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.third.interapi.RewardedAdBase

/**
 * myTarget rewarded ad. The reward callback given at show is answered when the ad is dismissed:
 * reward if the user earned it, else failure.
 */
class MyTargetRewardedAd(private val rewardedAd: RewardedAd) :
    RewardedAdBase(ChannelPlacement.PosType.REWARDED.value, ChannelPlacement.PosStyle.FULL.value) {
    private var rewardCallback: IRewardCallback? = null

    /**
     * No readiness check: the callback is stored and show called regardless; the activity is not
     * used.
     */
    override fun show(activity: Activity?, rewardCallback: IRewardCallback?) {
        this.rewardCallback = rewardCallback
        rewardedAd.show()
    }

    /**
     * Answers with earnedReward as it stands at dismiss, then clears the callback so a repeated
     * dismiss is silent.
     */
    fun notifyDismiss() {
        notifyReward(rewardCallback, earnedReward)
        rewardCallback = null
    }

    override fun destroy() {
        super.destroy()
        rewardedAd.destroy()
    }

    override fun getAdId(): String = getReqId()

    override fun getAdSource(): String = "mytarget"

    override fun getChannel(): Int = Channel.MYTARGET.value

    override fun isAdValid(): Boolean = !isDestroyed()
}
