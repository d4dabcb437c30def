/*
 * Receives the AdMob callbacks for one icon-ads batch. Each loaded ad is only logged with the time
 * since the request, and a failure is wrapped into an ErrorResult for the IIconAdsListener.
 * setRequestTime must be called before loading, because every cost figure is measured from that
 * time.
 */
package com.ixtavio.overseas.ad.third.interapi.listener;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ixtavio.overseas.ad.api.IIconAdsListener;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;

/**
 * Listener of one AdMob icon-ads batch. IIconAdsListener only takes the batch's failure, so loaded
 * ads are only logged.
 */
public class IconAdsNativeListener extends AdListener implements NativeAd.OnNativeAdLoadedListener {
    private static final String TAG = "IconAdsNativeListener";
    private final ThirdAdParams params;
    private final ChannelPosInfoData posInfo;
    private final IIconAdsListener iconAdsListener;
    /**
     * Stays 0 until setRequestTime is called; with 0, every cost equals the current epoch time in
     * milliseconds.
     */
    private long requestTime;

    public IconAdsNativeListener(Context context, ThirdAdParams params, ChannelPosInfoData posInfo, IIconAdsListener iconAdsListener) {
        this.params = params;
        this.posInfo = posInfo;
        this.iconAdsListener = iconAdsListener;
    }

    /**
     * Call this just before the request starts, so the costs below measure request-to-callback
     * time.
     */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // Loaded ads are neither kept nor passed on; only the posId and the elapsed time are
        // logged.
        OverseasAdLoaderLogger.d(TAG, "onNativeAdLoaded posId:" + params.posId + " cost:" + (System.currentTimeMillis() - requestTime));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // The error keeps AdMob's code and message and is tagged with channel, placement, posId
        // and chainId. Example: a request at 1000 ms that fails at 1450 ms reports a cost of 450.
        ErrorResult errorResult = new ErrorResult(loadAdError.getCode(), loadAdError.getMessage());
        errorResult.setChannel(posInfo.channel);
        errorResult.setPlacementId(posInfo.placementId);
        errorResult.setPosId(params.posId);
        errorResult.setChainId(params.chainId);
        errorResult.setCostTime(System.currentTimeMillis() - requestTime);
        iconAdsListener.onAdsLoadError(errorResult);
    }
}
