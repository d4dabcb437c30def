/*
 * Holds a loaded Facebook rewarded video. show keeps the reward callback only when the SDK reports
 * the ad loaded. handleVideoClosed later answers that callback once, through notifyReward with the
 * base's earnedReward flag, and then clears it. Validity and show readiness both follow the SDK's
 * isAdLoaded flag.
 */
package com.ixtavio.overseas.ad.third.interapi.rewarded

import android.app.Activity
import com.facebook.ads.RewardedVideoAd
import com.ixtavio.overseas.ad.api.IRewardCallback
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.third.interapi.RewardedAdBase

/**
 * Facebook rewarded video. The reward callback given at show is answered when the video closes:
 * reward if it was completed, else failure.
 */
class RewardedAdWrapper(private val rewardedVideoAd: RewardedVideoAd) :
    RewardedAdBase(ChannelPlacement.PosType.REWARDED.value, ChannelPlacement.PosStyle.FULL.value) {
    /**
     * Set by a successful show and cleared by handleVideoClosed; it is null between shows.
     */
    private var rewardCallback: IRewardCallback? = null

    override fun show(activity: Activity?, rewardCallback: IRewardCallback?) {
        // An unloaded ad is only logged; the given callback is neither stored nor answered.
        if (!rewardedVideoAd.isAdLoaded) {
            AdLogUtils.e("RewardedAdWrapper", "show error: ad is not loaded")
            return
        }
        this.rewardCallback = rewardCallback
        rewardedVideoAd.show()
    }

    /**
     * If earnedReward is still false when the video closes, the callback gets onFailed; either way
     * it is then dropped.
     */
    fun handleVideoClosed() {
        notifyReward(rewardCallback, earnedReward)
        rewardCallback = null
    }

    override fun destroy() {
        super.destroy()
        rewardedVideoAd.destroy()
    }

    override fun getAdId(): String = getReqId()

    override fun getAdSource(): String = "facebook"

    override fun getChannel(): Int = Channel.FACEBOOK.value

    override fun isAdValid(): Boolean = rewardedVideoAd.isAdLoaded
}
