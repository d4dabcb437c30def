// Stand-in for the myTarget SDK (com.my.target), which cannot be had here.
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.FullscreenAdActivity;
import com.my.target.common.models.IAdLoadingError;

/**
 * show() opens the full-screen screen: onDisplay when it is on screen, a click on a tap; when it
 * is closed the reward is granted, then it is dismissed.
 */
public class RewardedAd {

    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(IAdLoadingError error, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);

        void onFailedToShow(RewardedAd ad);
    }

    private final int slotId;
    private final Context context;
    private RewardedAdListener listener;
    private boolean loaded;

    public RewardedAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context.getApplicationContext();
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        FullscreenAdActivity.post(() -> {
            if (listener == null) {
                return;
            }
            // Fill here depends only on the slot id, with no request made, unlike myTarget, which
            // asks its ad server for the slot.
            if (FullscreenAdActivity.noFill(slotId)) {
                listener.onNoAd(FullscreenAdActivity.noAdError(), this);
            } else {
                loaded = true;
                listener.onLoad(this);
            }
        });
    }

    /** Shows the loaded ad once; without one, onFailedToShow. */
    public void show() {
        final RewardedAdListener shownListener = listener;
        if (shownListener == null) {
            return;
        }
        final RewardedAd ad = this;
        if (!loaded) {
            FullscreenAdActivity.post(() -> shownListener.onFailedToShow(ad));
            return;
        }
        loaded = false;
        FullscreenAdActivity.open(context, FullscreenAdActivity.class, "myTarget rewarded\nslot " + slotId, new FullscreenAdActivity.Showing() {
            @Override
            public void onShown() {
                shownListener.onDisplay(ad);
            }

            @Override
            public void onClicked() {
                shownListener.onClick(ad);
            }

            @Override
            public void onClosed() {
                shownListener.onReward(new Reward("default"), ad);
                shownListener.onDismiss(ad);
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
