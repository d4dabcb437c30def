/*
 * Callbacks for ad lifecycle events; only onAdError carries data, an integer code and a message.
 */
package com.elterio.admob.overseasadsbridge.Interface;

public interface AdsCallback {
    void onAdClick();

    void onAdError(int code, String message);

    void onAdDismissed();

    void onAdExpose();

    void onAdClose();

    void onAdLoaded();
}
