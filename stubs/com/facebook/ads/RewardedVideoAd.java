// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here.
package com.facebook.ads;

import android.content.Context;

/**
 * show() opens the full-screen screen: the impression when it is on screen, a click on a tap;
 * when it is closed the video counts as completed, then it is closed.
 */
public class RewardedVideoAd extends FullscreenAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId, "rewarded video");
    }

    @Override
    FullscreenAdActivity.Showing showing(RewardedVideoAdListener listener) {
        final Ad ad = this;
        return new FullscreenAdActivity.Showing() {
            @Override
            public void onShown() {
                listener.onLoggingImpression(ad);
            }

            @Override
            public void onClicked() {
                listener.onAdClicked(ad);
            }

            @Override
            public void onClosed() {
                // Completed on any close here, not only at the video's end.
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        };
    }
}
