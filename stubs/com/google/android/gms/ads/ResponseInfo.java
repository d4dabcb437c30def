// Stand-in for Google Mobile Ads' ResponseInfo (com.google.android.gms.ads): which adapter served
// a loaded ad. The stand-in serves every ad itself, through the AdMob adapter.
package com.google.android.gms.ads;

import com.google.ads.mediation.admob.AdMobAdapter;

public class ResponseInfo {
    private final String adUnitId;

    ResponseInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getMediationAdapterClassName() {
        return AdMobAdapter.class.getName();
    }

    public String getLoadedAdapterResponseInfo() {
        return "{adapter=" + getMediationAdapterClassName() + ", adUnitId=" + adUnitId + "}";
    }

    @Override
    public String toString() {
        return getLoadedAdapterResponseInfo();
    }
}
