// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here.
package com.facebook.ads;

import android.content.Context;

/**
 * show() opens the full-screen screen: the impression when it is on screen, a click on a tap;
 * when it is closed the video counts as completed, then it is closed.
 */
public class RewardedVideoAd implements Ad {
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public LoadAdConfig<RewardedVideoAdListener> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<RewardedVideoAdListener> config) {
        listener = config.listener;
        FullscreenAdActivity.load(this, placementId, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once; false if none is loaded. */
    public boolean show() {
        final RewardedVideoAdListener shownListener = listener;
        if (!loaded || shownListener == null) {
            return false;
        }
        loaded = false;
        final Ad ad = this;
        FullscreenAdActivity.show(context, "Audience Network rewarded video\n" + placementId, new FullscreenAdActivity.Session() {
            @Override
            public void onShown() {
                shownListener.onLoggingImpression(ad);
            }

            @Override
            public void onClicked() {
                shownListener.onAdClicked(ad);
            }

            @Override
            public void onClosed() {
                shownListener.onRewardedVideoCompleted();
                shownListener.onRewardedVideoClosed();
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
