// Stand-in for the Vungle SDK (com.vungle.ads), which cannot be had here.
package com.vungle.ads;

import android.content.Context;

/** A native ad: plain texts naming its placement. */
public class NativeAd extends BaseAd {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public String getAdTitle() {
        return "Vungle native ad";
    }

    public String getAdBodyText() {
        return "Placement " + placementId;
    }

    public String getAdCallToActionText() {
        return "Open";
    }

    public String getAdSponsoredText() {
        return "Vungle";
    }
}
