// Stand-in for Pangle's PAGAppOpenAd (com.bytedance.sdk.openadsdk.api.open). A load answers on the
// main looper: an empty placement id fails with 40000, one ending in "nofill" with 20001; a show
// opens the plain full-screen TTAppOpenAdActivity once. The stand-in bids nothing, so it has no
// extra info (no "price").
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity;

public class PAGAppOpenAd {
    private final String placementId;
    private PAGAppOpenAdInteractionListener listener;
    private boolean shown;

    private PAGAppOpenAd(String placementId) {
        this.placementId = placementId;
    }

    public static void loadAd(String placementId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(40000, "placement id is empty");
            } else if (placementId.endsWith("nofill")) {
                listener.onError(20001, "no ad");
            } else {
                listener.onAdLoaded(new PAGAppOpenAd(placementId));
            }
        });
    }

    public Object getExtraInfo(String key) {
        return null;
    }

    public void setAdInteractionListener(PAGAppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        TTAppOpenAdActivity.open(activity, TTAppOpenAdActivity.class, "Pangle app-open test ad\n" + placementId, new TTAppOpenAdActivity.Showing() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdShowed();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
    }
}
