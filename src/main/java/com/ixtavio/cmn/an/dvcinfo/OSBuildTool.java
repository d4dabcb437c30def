/*
 * Reads the device brand, the model and the Android release string directly from android.os.Build,
 * with no caching and no null handling.
 */
package com.ixtavio.cmn.an.dvcinfo;

import android.os.Build;

public final class OSBuildTool {

    private OSBuildTool() {
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The Android version name, for example "15".
     */
    public static String getAnVerName() {
        return Build.VERSION.RELEASE;
    }
}
