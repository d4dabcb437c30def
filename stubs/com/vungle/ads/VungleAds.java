// Stand-in for the Vungle SDK (com.vungle.ads), which cannot be had here.
package com.vungle.ads;

import android.content.Context;

import com.vungle.ads.internal.ui.AdActivity;

/** Initialisation always succeeds, reported on the main looper. */
public class VungleAds {
    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        AdActivity.post(() -> {
            initialized = true;
            listener.onSuccess();
        });
    }
}
