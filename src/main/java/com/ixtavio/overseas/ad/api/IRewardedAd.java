package com.ixtavio.overseas.ad.api;

import android.app.Activity;

/**
 * A rewarded ad; unlike the other ads, its show takes a reward callback.
 */
public interface IRewardedAd extends IBaseAd {

    /**
     * The callback hears whether the user earned the reward.
     */
    void show(Activity activity, IRewardCallback rewardCallback);
}
