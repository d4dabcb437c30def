/*
 * Receives the result of the RewardedAd.load call started by RewardedLoadTask. On success it wraps
 * the ad in a GlRewardedAd, reports it through the loader and passes it to the caller. On failure
 * it normalises the code, logs the error and its response info, then reports and passes on an
 * ErrorResult.
 */
package com.ixtavio.overseas.ad.third.interapi.loader;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.third.interapi.rewarded.GlRewardedAd;

class RewardedLoadCallback extends RewardedAdLoadCallback {
    /**
     * Holds all request state, so the callback needs no fields of its own.
     */
    final RewardedLoadTask task;

    RewardedLoadCallback(RewardedLoadTask task) {
        this.task = task;
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        super.onAdLoaded(rewardedAd);
        OverseasAdLoaderLogger.i("AdMobLoader", "GOOGLE RewardedAd onAdLoaded..." + rewardedAd + " MediationAdapterClassName" + rewardedAd.getResponseInfo().getMediationAdapterClassName() +
            " \nLoadedAdapterResponseInfo:" + rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo());
        GlRewardedAd rewardedAdMob = new GlRewardedAd(rewardedAd);
        // The success is reported before the caller's listener is told, using the request time
        // captured in loadAd.
        task.loader.reportLoadSuccess(task.requestTimeMillis, task.params, task.posInfo, rewardedAdMob);
        task.listener.onSuccess(rewardedAdMob);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        // An SDK code of 0 becomes 1211, matching the loader's generic failure code. The logs
        // still print the raw SDK code.
        int errorCode = adError.getCode();
        if (errorCode == 0) {
            errorCode = 1211;
        }
        OverseasAdLoaderLogger.e("AdMobLoader", "GOOGLE onRewardedAdFailedToLoad errCode>>" + adError.getCode() + ",errMsg>>" + adError.getMessage());
        OverseasAdLoaderLogger.e("AdMobLoader", "google RewardedAd onAdFailedToLoad...LoadAdError" + adError);
        OverseasAdLoaderLogger.e("AdMobLoader", "google RewardedAd onAdFailedToLoad...resp" + adError.getResponseInfo());
        final ErrorResult rewardedVideoError = new ErrorResult(errorCode, "GOOGLE rewarded video ad failed to load: " + adError.getMessage());
        // The same ErrorResult goes to the loader's report and to the caller's listener.
        task.loader.reportLoadError(task.requestTimeMillis, task.params, task.posInfo, rewardedVideoError);
        task.listener.onError(rewardedVideoError);
    }
}
