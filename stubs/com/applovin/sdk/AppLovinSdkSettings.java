// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.sdk;

import android.content.Context;

/** The SDK's settings; the stand-in has none to set. */
public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }
}
