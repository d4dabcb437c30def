/*
 * Hears whether a shown rewarded ad earned its reward, or why not.
 */
package com.ixtavio.overseas.ad.api;

public interface IRewardCallback {

    void onReward();

    void onFailed(String msg);
}
