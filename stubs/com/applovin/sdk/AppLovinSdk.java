// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.sdk;

import android.content.Context;

/** One SDK object per process; initialisation always succeeds. */
public class AppLovinSdk {

    /** Called on the main looper once the SDK is initialised. */
    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    private static AppLovinSdk instance;

    private final Context context;
    private String sdkKey;
    private volatile boolean initialized;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    /** The same object, now with the given SDK key. */
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = getInstance(context);
        sdk.sdkKey = sdkKey;
        return sdk;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        FullscreenAdActivity.post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Opens a plain screen that names the SDK key; "Close" closes it. */
    public void showMediationDebugger() {
        // This opens a plain text screen, not the real debugger's list of networks.
        FullscreenAdActivity.open(context, FullscreenAdActivity.class, "AppLovin mediation debugger\nSDK key: " + sdkKey
                + "\ninitialized: " + initialized, () -> { });
    }
}
