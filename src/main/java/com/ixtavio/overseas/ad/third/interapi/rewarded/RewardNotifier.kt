package com.ixtavio.overseas.ad.third.interapi.rewarded

import com.ixtavio.overseas.ad.api.IRewardCallback

/**
 * Answers a reward callback once the rewarded ad has closed: onReward if the reward was earned,
 * else onFailed.
 */
internal fun notifyReward(rewardCallback: IRewardCallback?, earned: Boolean) {
    // A null callback is skipped either way; only earned chooses the call.
    if (earned) {
        rewardCallback?.onReward()
    } else {
        rewardCallback?.onFailed("reward not earned")
    }
}
