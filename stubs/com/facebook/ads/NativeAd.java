// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here.
package com.facebook.ads;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/** A native ad: plain texts naming its placement, an image creative with no icon. */
public class NativeAd implements Ad {

    public enum AdCreativeType {
        IMAGE, VIDEO
    }

    /** An image asset by URL. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final String placementId;
    private String id;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig<NativeAdListener> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<NativeAdListener> config) {
        final NativeAdListener loadListener = config.listener;
        FullscreenAdActivity.load(this, placementId, loadListener, () -> {
            id = String.valueOf(NEXT_ID.incrementAndGet());
            loadListener.onMediaDownloaded(this);
        });
    }

    public String getId() {
        return id;
    }

    /**
     * These texts are fixed in this stub; Audience Network returns the served ad's own.
     */
    public String getAdvertiserName() {
        return "Audience Network";
    }

    public String getAdHeadline() {
        return "Audience Network native ad";
    }

    public String getAdBodyText() {
        return "Placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdTranslation() {
        return "Ad";
    }

    public Image getAdIcon() {
        return null;
    }

    public AdCreativeType getAdCreativeType() {
        return AdCreativeType.IMAGE;
    }

    /** True until a load fills, and again once destroyed. */
    public boolean isAdInvalidated() {
        return id == null;
    }

    /** The stand-in registers no views, so there is nothing to let go. */
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        id = null;
    }
}
