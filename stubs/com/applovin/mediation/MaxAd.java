// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

/** A loaded ad: its unit id and, for a native ad, its assets. The stand-in earns no revenue. */
public class MaxAd {
    private final String adUnitId;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.nativeAd = nativeAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    public double getRevenue() {
        return 0;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /** No placement name is set on the stand-in's ads. */
    public String getPlacement() {
        return null;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + "}";
    }
}
