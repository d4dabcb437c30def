// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here.
package com.facebook.ads;

import android.content.Context;

/**
 * What InterstitialAd and RewardedVideoAd share: a load answers through FullscreenAdActivity.load,
 * and show() opens the full-screen screen once per load, its showing reporting to the listener.
 */
abstract class FullscreenAd<L extends AdListener> implements Ad {
    private final Context context;
    private final String placementId;
    private final String name;
    private L listener;
    private boolean loaded;

    FullscreenAd(Context context, String placementId, String name) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        this.name = name;
    }

    public LoadAdConfig<L> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<L> config) {
        listener = config.listener;
        FullscreenAdActivity.load(this, placementId, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once; false if none is loaded. */
    public boolean show() {
        final L shownListener = listener;
        if (!loaded || shownListener == null) {
            return false;
        }
        loaded = false;
        FullscreenAdActivity.open(context, FullscreenAdActivity.class, "Audience Network " + name + "\n" + placementId,
                showing(shownListener));
        return true;
    }

    /** What the shown ad reports to the listener of its load. */
    abstract FullscreenAdActivity.Showing showing(L listener);

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
