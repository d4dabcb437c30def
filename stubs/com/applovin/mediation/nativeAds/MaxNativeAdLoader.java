// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.FullscreenAdActivity;

/**
 * Loads native ads. A filled load hands over a plain MaxNativeAdView; its impression is paid
 * when that view is first in a window, and a tap on it is a click.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        FullscreenAdActivity.post(() -> {
            if (listener == null) {
                return;
            }
            if (FullscreenAdActivity.noFill(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
                return;
            }
            MaxNativeAd nativeAd = new MaxNativeAd(adUnitId);
            MaxAd ad = new MaxAd(adUnitId, nativeAd);
            MaxNativeAdView view = new MaxNativeAdView(nativeAd, context);
            view.setOnFirstAttached(() -> {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            });
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNativeAdClicked(ad);
                }
            });
            // This stub never calls onNativeAdExpired.
            listener.onNativeAdLoaded(view, ad);
        });
    }

    /** Releases one loaded ad: its assets expire. */
    public void destroy(MaxAd ad) {
        if (ad != null && ad.getNativeAd() != null) {
            ad.getNativeAd().expired = true;
        }
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
