/*
 * Runnable that AdMobLoader.loadAd posts to the main handler for rewarded positions. Its fields
 * are captured at dispatch and read by RewardedLoadCallback through this task. A throw from load
 * reaches the caller as code 1211 without a reportLoadError call.
 */
package com.ixtavio.overseas.ad.third.interapi.loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;

class RewardedLoadTask implements Runnable {
    /**
     * Package-visible final fields that RewardedLoadCallback reads directly once the load
     * completes.
     */
    final ChannelPosInfoData posInfo;
    final AdRequest request;
    final long requestTimeMillis;
    final ThirdAdParams params;
    final IMultipleAdListener listener;
    final AdMobLoader loader;

    RewardedLoadTask(AdMobLoader loader, ChannelPosInfoData posInfo, AdRequest request, long requestTimeMillis, ThirdAdParams params, IMultipleAdListener listener) {
        this.loader = loader;
        this.posInfo = posInfo;
        this.request = request;
        this.requestTimeMillis = requestTimeMillis;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void run() {
        // If load throws, the error is logged and passed to the listener.
        try {
            // Uses the loader's context field, the position's placement id and the request built
            // in loadAd.
            RewardedAd.load(loader.context, posInfo.placementId, request, new RewardedLoadCallback(this));
        } catch (Exception e) {
            OverseasAdLoaderLogger.e("AdMobLoader", e);
            listener.onError(new ErrorResult(1211, "GOOGLE rewarded video ad failed to load: " + e));
        }
    }
}
