// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here.
package com.facebook.ads;

import android.content.Context;

/**
 * show() opens the full-screen screen: displayed and the impression when it is on screen, a
 * click on a tap, dismissed when it is closed.
 */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public LoadAdConfig<InterstitialAdListener> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<InterstitialAdListener> config) {
        listener = config.listener;
        FullscreenAdActivity.load(this, placementId, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once; false if none is loaded. */
    public boolean show() {
        final InterstitialAdListener shownListener = listener;
        if (!loaded || shownListener == null) {
            return false;
        }
        loaded = false;
        final Ad ad = this;
        FullscreenAdActivity.show(context, "Audience Network interstitial\n" + placementId, new FullscreenAdActivity.Session() {
            @Override
            public void onShown() {
                shownListener.onInterstitialDisplayed(ad);
                shownListener.onLoggingImpression(ad);
            }

            @Override
            public void onClicked() {
                shownListener.onAdClicked(ad);
            }

            @Override
            public void onClosed() {
                shownListener.onInterstitialDismissed(ad);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
