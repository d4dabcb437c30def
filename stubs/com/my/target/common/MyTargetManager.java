// Stand-in for the myTarget SDK (com.my.target), which cannot be had here.
package com.my.target.common;

import android.content.Context;

/** SDK-wide calls. Initialisation completes at once; the stand-in serves the same ads in any config or mode. */
public class MyTargetManager {
    public static void initSdk(Context context) {
    }

    public static void setSdkConfig(MyTargetConfig config) {
    }

    public static void setDebugMode(boolean debugMode) {
    }
}
