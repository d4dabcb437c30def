/*
 * Receives the result of the AppOpenAd.load call started by AppOpenLoadTask. It reads the loader,
 * params, position info, request time and caller listener from that task. On success it wraps the
 * ad in a GlAppOpenAd, reports it through the loader, then passes it on. On failure it normalises
 * the error code, reports it and passes the error on.
 */
package com.ixtavio.overseas.ad.third.interapi.loader;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.third.interapi.appopen.GlAppOpenAd;

class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    /**
     * Holds all request state, so the callback needs no fields of its own.
     */
    final AppOpenLoadTask task;

    AppOpenLoadCallback(AppOpenLoadTask task) {
        this.task = task;
    }

    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {
        super.onAdLoaded(appOpenAd);
        OverseasAdLoaderLogger.i("AdMobLoader", "GOOGLE AppOpenAd onAdLoaded..." + appOpenAd +
            " MediationAdapterClassName" + appOpenAd.getResponseInfo().getMediationAdapterClassName() +
            " \nLoadedAdapterResponseInfo:" + appOpenAd.getResponseInfo().getLoadedAdapterResponseInfo());
        GlAppOpenAd glAppOpenAd = new GlAppOpenAd(appOpenAd);
        // The success is reported to the loader before the caller's listener receives the ad,
        // using the request time captured in loadAd.
        task.loader.reportLoadSuccess(task.requestTimeMillis, task.params, task.posInfo, glAppOpenAd);
        task.listener.onSuccess(glAppOpenAd);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // An SDK code of 0 becomes 1211, matching the loader's generic failure code. Any other
        // code passes through unchanged.
        int errorCode = loadAdError.getCode();
        if (errorCode == 0) {
            errorCode = 1211;
        }
        final ErrorResult errorResult = new ErrorResult(errorCode, "GOOGLE openAd failed to load: " + loadAdError.getMessage());
        task.loader.reportLoadError(task.requestTimeMillis, task.params, task.posInfo, errorResult);
        task.listener.onError(errorResult);
        OverseasAdLoaderLogger.e("AdMobLoader", "google openAd onAdFailedToLoad:  adPosId >> :" + task.params.posId +
            "\nposType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(task.posInfo) +
            "\nthirdParam:" + task.params +
            " \nerrCode>>" + loadAdError.getCode() + ",errMsg>>" + loadAdError.getMessage() + "\n LoadAdError:" + loadAdError + " \nErrorResult:" + errorResult);
    }
}
