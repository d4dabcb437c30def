// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here.
package com.facebook.ads;

import android.content.Context;

/**
 * show() opens the full-screen screen: displayed and the impression when it is on screen, a
 * click on a tap, dismissed when it is closed.
 */
public class InterstitialAd extends FullscreenAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId, "interstitial");
    }

    @Override
    FullscreenAdActivity.Showing showing(InterstitialAdListener listener) {
        final Ad ad = this;
        return new FullscreenAdActivity.Showing() {
            @Override
            public void onShown() {
                listener.onInterstitialDisplayed(ad);
                listener.onLoggingImpression(ad);
            }

            @Override
            public void onClicked() {
                listener.onAdClicked(ad);
            }

            @Override
            public void onClosed() {
                listener.onInterstitialDismissed(ad);
            }
        };
    }
}
