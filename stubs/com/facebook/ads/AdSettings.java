// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here.
package com.facebook.ads;

import android.content.Context;

/** Test and debug settings; the stand-in serves the same plain ads either way. */
public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void turnOnSDKDebugger(Context context) {
    }

    public static void setDebugBuild(boolean debugBuild) {
    }
}
