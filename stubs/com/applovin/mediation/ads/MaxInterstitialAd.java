// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Context context) {
        // The sdk argument is ignored here.
        super(adUnitId, context);
    }
}
