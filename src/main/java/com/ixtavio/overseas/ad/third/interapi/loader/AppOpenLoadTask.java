/*
 * Runnable that AdMobLoader.loadAd posts to the main handler for app-open positions. Its fields
 * are captured at dispatch and read by AppOpenLoadCallback through this task. A throw from load is
 * passed to the caller without reportLoadError, whereas a failure reported by the callback goes
 * through reportLoadError.
 */
package com.ixtavio.overseas.ad.third.interapi.loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;

class AppOpenLoadTask implements Runnable {

    /**
     * Package-visible final fields that AppOpenLoadCallback reads directly once the load
     * completes.
     */
    final ChannelPosInfoData posInfo;
    final AdRequest request;
    final long requestTimeMillis;
    final ThirdAdParams params;
    final IMultipleAdListener listener;
    final AdMobLoader loader;

    AppOpenLoadTask(AdMobLoader loader, ChannelPosInfoData posInfo, AdRequest request, long requestTimeMillis, ThirdAdParams params, IMultipleAdListener listener) {
        this.loader = loader;
        this.posInfo = posInfo;
        this.request = request;
        this.requestTimeMillis = requestTimeMillis;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void run() {
        // An exception thrown by load is logged and passed to the listener as an error.
        try {
            // Uses the loader's context field and the position's placement id. The request built
            // in loadAd is reused unchanged.
            AppOpenAd.load(loader.context, posInfo.placementId, request, new AppOpenLoadCallback(this));
        } catch (Exception e) {
            OverseasAdLoaderLogger.e("AdMobLoader", e);
            listener.onError(new ErrorResult(1211, "GOOGLE openAd failed to load: " + e));
        }
    }
}
