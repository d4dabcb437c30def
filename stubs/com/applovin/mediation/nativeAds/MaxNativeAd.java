// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation.nativeAds;

/** A native ad's assets: plain texts naming its ad unit. It expires when its loader destroys it. */
public class MaxNativeAd {
    private final String adUnitId;
    boolean expired;

    MaxNativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * These texts are fixed here; the real SDK returns the ad's own assets.
     */
    public String getTitle() {
        return "AppLovin native ad";
    }

    public String getBody() {
        return "Ad unit " + adUnitId;
    }

    public String getAdvertiser() {
        return "AppLovin";
    }

    public String getCallToAction() {
        return "Open";
    }
}
