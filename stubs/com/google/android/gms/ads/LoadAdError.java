// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads): why a load failed.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** Codes the stand-in gives: a request with no ad unit id, and a unit with no ad to serve. */
    static final int INVALID_REQUEST = 1;
    static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** A failed load carries no response. */
    public ResponseInfo getResponseInfo() {
        // Always null here; Google Mobile Ads may attach a response info.
        return null;
    }

    /** The error a load of {@code adUnitId} ends in, or null when the unit serves an ad (README: empty ids and ids ending in "nofill" fail). */
    static LoadAdError of(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(INVALID_REQUEST, "Invalid request: no ad unit id.");
        }
        return adUnitId.endsWith("nofill") ? new LoadAdError(NO_FILL, "No fill.") : null;
    }
}
