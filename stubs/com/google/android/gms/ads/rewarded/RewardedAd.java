// Stand-in for Google Mobile Ads' RewardedAd (com.google.android.gms.ads.rewarded): see
// FullScreenAd for what load and show do. The reward is earned when the screen closes, before the
// dismiss callback.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, callback, RewardedAd::new);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        show(activity, "Rewarded", () -> listener.onUserEarnedReward(new RewardItem()));
    }
}
