/*
 * Runnable that AdMobLoader.loadAd posts to the main handler for interstitial positions. It opens
 * an async trace section named after the request chain, then starts the load.
 * InterstitialLoadCallback reads the captured fields and closes that section. A throw from load is
 * passed to the caller as code 1211 without reportLoadError.
 */
package com.ixtavio.overseas.ad.third.interapi.loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.TraceUtil;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;

class InterstitialLoadTask implements Runnable {

    final ThirdAdParams params;
    final ChannelPosInfoData posInfo;
    final AdRequest request;
    final long requestTimeMillis;
    final IMultipleAdListener listener;
    final AdMobLoader loader;

    InterstitialLoadTask(AdMobLoader loader, ThirdAdParams params, ChannelPosInfoData posInfo, AdRequest request, long requestTimeMillis, IMultipleAdListener listener) {
        this.loader = loader;
        this.params = params;
        this.posInfo = posInfo;
        this.request = request;
        this.requestTimeMillis = requestTimeMillis;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The name embeds the chain id, and a random int becomes the section id. The pair is
            // handed to the callback so it can close this same section.
            final String traceName = "OVERSEAS_AD:SDK_INIT:AD_LOADER  chainId:" + params.chainId;
            final int id = kotlin.random.Random.Default.nextInt();
            TraceUtil.beginAsyncSection(traceName, id);

            // The callback receives this task plus the trace name and id, so it can report through
            // the loader and end the section.
            InterstitialAd.load(loader.context, posInfo.placementId, request, new InterstitialLoadCallback(this, traceName, id));
        } catch (Exception e) {
            // The exception is logged, then passed to the listener with code 1211.
            OverseasAdLoaderLogger.e("AdMobLoader", e);
            listener.onError(new ErrorResult(1211, "google interstitial ad failed to load: " + e));
        }
    }
}
