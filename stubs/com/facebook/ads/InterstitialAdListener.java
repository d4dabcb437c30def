// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
