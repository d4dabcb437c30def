// Part of the Google Mobile Ads stand-in (com.google.android.gms.ads), its own: the base of its
// three full-screen formats (interstitial, rewarded, app-open). A load answers on the main looper;
// a show opens AdActivity, once per ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Function;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an ad of {@code adUnitId}: {@code make} builds it; the callback hears on the main looper. */
    protected static <AdT> void load(String adUnitId, AdLoadCallback<AdT> callback, Function<String, AdT> make) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = LoadAdError.of(adUnitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(make.apply(adUnitId));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(adUnitId);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Shows the ad over {@code activity}; {@code beforeDismiss} runs when it closes, before the dismiss callback. */
    protected void show(Activity activity, String format, Runnable beforeDismiss) {
        if (shown) {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "this stand-in ad was shown once already"));
            }
            return;
        }
        shown = true;
        AdActivity.open(activity, AdActivity.class, format + " test ad\n" + adUnitId, new AdActivity.Showing() {
            @Override
            public void onShown() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
            }

            @Override
            public void onClicked() {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdClicked();
                }
            }

            @Override
            public void onClosed() {
                if (beforeDismiss != null) {
                    beforeDismiss.run();
                }
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
