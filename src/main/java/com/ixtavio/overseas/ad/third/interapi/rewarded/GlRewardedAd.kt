/*
 * Holds a loaded Google rewarded ad until it is shown. show attaches GlFullScreenCallback for the
 * show events, so the dismiss destroys this wrapper. It also passes an earn handler that marks the
 * reward and answers the callback. destroy drops the SDK object, so isAdValid turns false.
 */
package com.ixtavio.overseas.ad.third.interapi.rewarded

import android.app.Activity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ixtavio.overseas.ad.api.IRewardCallback
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.third.interapi.RewardedAdBase
import com.ixtavio.overseas.ad.third.interapi.interstitial.GlFullScreenCallback

/**
 * Google rewarded ad; valid for an hour after it was loaded. The reward callback is answered when
 * the user earns the reward.
 */
class GlRewardedAd(private var rewardedAd: RewardedAd?) :
    RewardedAdBase(ChannelPlacement.PosType.REWARDED.value, ChannelPlacement.PosStyle.FULL.value) {

    override fun show(activity: Activity?, rewardCallback: IRewardCallback?) {
        val ad = rewardedAd
        // A null ad, a missing Activity or a finishing Activity ends the call after logging; the
        // reward callback is not answered at all.
        if (ad == null || activity == null || activity.isFinishing) {
            AdLogUtils.e("GlRewardedAd", "show RewardedAd error!")
            return
        }
        // Set on every show, so expose, click and dismiss are reported against this wrapper.
        ad.fullScreenContentCallback = GlFullScreenCallback(this)
        // Runs only when Google reports the reward as earned; the earned flag is set before the
        // nullable callback gets onReward.
        ad.show(activity) {
            setEarnedReward(true)
            rewardCallback?.onReward()
        }
    }

    override fun destroy() {
        super.destroy()
        rewardedAd = null
    }

    override fun getAdId(): String = getReqId()

    override fun getAdSource(): String = "google"

    override fun getChannel(): Int = Channel.GOOGLE.value

    /**
     * Validity lasts for 3,600,000 ms after obtainAdTime; at 61 minutes the ad is invalid even if
     * it was never shown.
     */
    override fun isAdValid(): Boolean =
        rewardedAd != null && System.currentTimeMillis() - obtainAdTime < 60 * 60 * 1000L
}
