// Stand-in for the Vungle SDK (com.vungle.ads), which cannot be had here.
package com.vungle.ads;

import android.content.Context;

import com.vungle.ads.internal.ui.AdActivity;

/**
 * What interstitial and rewarded ads share: play() opens AdActivity and reports start and
 * impression when it is on screen, a click on a tap, the end when it is closed.
 */
public abstract class BaseFullscreenAd extends BaseAd {

    BaseFullscreenAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Plays the loaded ad once; a null context plays it from the ad's own context. */
    public void play(Context playContext) {
        final BaseAdListener listener = getAdListener();
        if (listener == null) {
            return;
        }
        final BaseAd ad = this;
        if (!loaded) {
            AdActivity.post(() -> listener.onAdFailedToPlay(ad, new VungleError(VungleError.NOT_READY, "Ad is not loaded")));
            return;
        }
        loaded = false;
        AdActivity.open(playContext != null ? playContext : context, AdActivity.class,
                "Vungle " + getClass().getSimpleName() + "\n" + placementId, new AdActivity.Showing() {
                    @Override
                    public void onShown() {
                        listener.onAdStart(ad);
                        listener.onAdImpression(ad);
                    }

                    @Override
                    public void onClicked() {
                        listener.onAdClicked(ad);
                    }

                    @Override
                    public void onClosed() {
                        onClosing(listener);
                        listener.onAdEnd(ad);
                    }
                });
    }

    /** Runs when the played ad is closed, before onAdEnd. */
    void onClosing(BaseAdListener listener) {
    }
}
