/*
 * Receives the result of the InterstitialAd.load call started by InterstitialLoadTask. Success
 * wraps the ad in a GlInterstitialAd, reports it and passes it on. Failure maps code 0 to 1211,
 * reports it and passes the error on. Both paths close the async trace section the task opened,
 * using the same name and id.
 */
package com.ixtavio.overseas.ad.third.interapi.loader;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixtavio.overseas.ad.api.TraceUtil;
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.third.interapi.interstitial.GlInterstitialAd;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final InterstitialLoadTask task;
    /**
     * Must equal the name and id passed to beginAsyncSection in InterstitialLoadTask. Otherwise
     * endAsyncSection would not close that section.
     */
    final String traceName;
    final int traceId;

    InterstitialLoadCallback(InterstitialLoadTask task, String traceName, int traceId) {
        this.task = task;
        this.traceName = traceName;
        this.traceId = traceId;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        GlInterstitialAd interstitialAdMob = new GlInterstitialAd(interstitialAd);
        // The success is reported through the loader before the log and before the caller's
        // listener.
        task.loader.reportLoadSuccess(task.requestTimeMillis, task.params, task.posInfo, interstitialAdMob);
        OverseasAdLoaderLogger.i("AdMobLoader", "AdMob interstitialAd onAdLoaded:  adPosId >> :" + task.params.posId +
            "\nposType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(task.posInfo) +
            "\nthirdParam:" + task.params +
            " \nchannelPosInfoData:" + task.posInfo + " \nInterstitialAd:" + interstitialAd + " \nOv InterstitialAd:" + interstitialAdMob + " \nLoadedAdapterResponseInfo:" + interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo());
        task.listener.onSuccess(interstitialAdMob);
        // The async trace section is ended here on success, and in onAdFailedToLoad on failure.
        TraceUtil.endAsyncSection(traceName, traceId);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        // An SDK code of 0 becomes 1211, and any other code is kept. For example, 0 gives 1211 and
        // 2 gives 2.
        int errorCode = adError.getCode();
        if (errorCode == 0) {
            errorCode = 1211;
        }
        final ErrorResult errorResult = new ErrorResult(errorCode, "google interstitial ad failed to load: " + adError.getMessage());
        task.loader.reportLoadError(task.requestTimeMillis, task.params, task.posInfo, errorResult);
        task.listener.onError(errorResult);
        TraceUtil.endAsyncSection(traceName, traceId);
        OverseasAdLoaderLogger.e("AdMobLoader", "AdMob interstitialAd onAdFailedToLoad:  adPosId >> :" + task.params.posId +
            "\nposType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(task.posInfo) +
            "\nthirdParam:" + task.params +
            " \nerrCode>>" + adError.getCode() + ",errMsg>>" + adError.getMessage() + "\n LoadAdError:" + adError + " \nErrorResult:" + errorResult);
    }
}
