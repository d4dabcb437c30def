/*
 * Holds a loaded AppLovin MAX rewarded ad. show stores the reward callback only if the ad is
 * ready, and then starts it. handleAdHidden answers and clears that callback through notifyReward,
 * using the base's earnedReward flag. Validity follows the SDK's isReady flag.
 */
package com.ixtavio.overseas.ad.third.interapi.rewarded

import android.app.Activity
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixtavio.overseas.ad.api.IRewardCallback
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.interapi.RewardedAdBase

/**
 * AppLovin MAX rewarded ad. The reward callback given at show is answered when the ad is hidden:
 * reward if the user earned it, else failure.
 */
class MaxRewardedThirdAd(
    private val rewardedAd: MaxRewardedAd,
    adPosType: Int,
    adPosStyle: Int
) : RewardedAdBase(adPosType, adPosStyle) {
    /**
     * Held from a successful show until handleAdHidden; it is null otherwise.
     */
    private var rewardCallback: IRewardCallback? = null

    override fun show(activity: Activity?, rewardCallback: IRewardCallback?) {
        if (!rewardedAd.isReady) {
            AdLogUtils.e("MaxRewardedThirdAd", "show error: ad is not ready")
            return
        }
        // This is stored only after the readiness check, so a refused show neither replaces an
        // earlier callback nor answers this one.
        this.rewardCallback = rewardCallback
        rewardedAd.showAd()
    }

    /**
     * Clearing the callback after notifying means a second hide reaches notifyReward with null, so
     * no second answer is sent.
     */
    fun handleAdHidden() {
        notifyReward(rewardCallback, earnedReward)
        rewardCallback = null
    }

    override fun destroy() {
        super.destroy()
        rewardedAd.destroy()
    }

    override fun getAdId(): String = getReqId()

    override fun getAdSource(): String = "applovin"

    override fun getChannel(): Int = Channel.APPLOVIN.value

    override fun isAdValid(): Boolean = rewardedAd.isReady
}
