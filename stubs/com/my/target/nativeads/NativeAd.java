// Stand-in for the myTarget SDK (com.my.target), which cannot be had here.
package com.my.target.nativeads;

import android.content.Context;

import com.my.target.common.FullscreenAdActivity;
import com.my.target.common.models.IAdLoadingError;
import com.my.target.nativeads.banners.NativePromoBanner;

/** A native ad of a slot. A filled load hands over its texts; the stand-in has no images to load. */
public class NativeAd {

    public interface NativeAdListener {
        void onLoad(NativePromoBanner banner, NativeAd ad);

        void onNoAd(IAdLoadingError error, NativeAd ad);

        void onShow(NativeAd ad);

        void onClick(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }

    public interface NativeAdMediaListener {
        void onIconLoad(NativeAd ad);

        void onImageLoad(NativeAd ad);
    }

    private final int slotId;
    private NativeAdListener listener;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Dropped here, so onIconLoad and onImageLoad never come, unlike the SDK once its images load.
     */
    public void setMediaListener(NativeAdMediaListener mediaListener) {
    }

    public void load() {
        FullscreenAdActivity.post(() -> {
            if (listener == null) {
                return;
            }
            if (FullscreenAdActivity.noFill(slotId)) {
                listener.onNoAd(FullscreenAdActivity.noAdError(), this);
            } else {
                listener.onLoad(new NativePromoBanner(slotId), this);
            }
        });
    }
}
