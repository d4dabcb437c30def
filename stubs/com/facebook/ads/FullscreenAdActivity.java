// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here: its
// full-screen screen, on which it shows its interstitial and rewarded ads: the stand-ins' plain
// screen (adscreen.AdScreen) under Audience Network's name, with its load callbacks.
package com.facebook.ads;

import adscreen.AdScreen;

public class FullscreenAdActivity extends AdScreen {

    /**
     * Answers a load on the main looper: an empty placement id, or one ending in "nofill", gets
     * the no-fill error; any other is filled (onFill runs first) and reported loaded.
     */
    static void load(Ad ad, String placementId, AdListener listener, Runnable onFill) {
        post(() -> {
            if (listener == null) {
                return;
            }
            if (noFill(placementId)) {
                listener.onError(ad, new AdError(AdError.NO_FILL, "No fill"));
            } else {
                onFill.run();
                listener.onAdLoaded(ad);
            }
        });
    }
}
