// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.FullscreenAdActivity;

/**
 * What interstitial and rewarded ads share: a load fills (or not) on the main looper, and a show
 * opens the full-screen screen and reports displayed (with the paid impression), clicked, then
 * hidden when it is closed.
 */
public abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final Context context;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    MaxFullscreenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context.getApplicationContext();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Unlike AppLovin, which requests an ad from its servers, this stub sends no request:
     * FullscreenAdActivity.noFill decides fill for the ad unit. With no listener set, the load
     * does nothing and the ad stays unset.
     */
    public void loadAd() {
        FullscreenAdActivity.post(() -> {
            if (listener == null) {
                return;
            }
            if (FullscreenAdActivity.noFill(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
            } else {
                ad = new MaxAd(adUnitId, null);
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        final MaxAd shown = ad;
        ad = null;
        if (shown == null) {
            FullscreenAdActivity.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(null, new MaxError(MaxError.NOT_READY, "Ad is not ready"));
                }
            });
            return;
        }
        FullscreenAdActivity.open(context, FullscreenAdActivity.class,
                "AppLovin " + getClass().getSimpleName() + "\n" + adUnitId, new FullscreenAdActivity.Showing() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdDisplayed(shown);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(shown);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(shown);
                }
            }

            @Override
            public void onClosed() {
                onClosing(shown);
                if (listener != null) {
                    listener.onAdHidden(shown);
                }
            }
        });
    }

    /** Runs when the shown ad is closed, before onAdHidden. */
    void onClosing(MaxAd shown) {
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        ad = null;
    }
}
