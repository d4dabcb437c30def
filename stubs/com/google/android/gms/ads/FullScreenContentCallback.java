// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads): what a
// full-screen ad's showing does, in this order: shown, impression, clicks, dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
