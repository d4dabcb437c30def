/*
 * Receives a loaded rewarded ad, or the error its load ended with.
 */
package com.ixtavio.overseas.ad.api;

public interface IRewardedAdListener {

    void onRewardedAdLoaded(IRewardedAd rewardedAd);

    void onError(IErrorResult errorResult);
}
