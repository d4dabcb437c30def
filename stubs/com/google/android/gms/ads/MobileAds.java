// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): init, the global request
// configuration and the ad inspector. Init always succeeds; the inspector is a plain screen
// (AdActivity) whose close calls the listener with no error.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /** Completes on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        // Opens on any device; Google Mobile Ads requires a test device.
        AdActivity.open(context, AdActivity.class, "Ad inspector\n(stand-in: no ad units to inspect)",
                () -> listener.onAdInspectorClosed(null));
    }
}
