// Stand-in for Google Mobile Ads' OnAdInspectorClosedListener (com.google.android.gms.ads).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    /** Called when the inspector closes: with null when it closed normally. */
    void onAdInspectorClosed(AdInspectorError error);
}
