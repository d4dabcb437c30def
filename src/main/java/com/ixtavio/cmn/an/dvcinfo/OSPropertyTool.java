package com.ixtavio.cmn.an.dvcinfo;

import android.os.SystemProperties;

public final class OSPropertyTool {

    private OSPropertyTool() {
    }

    /**
     * A system property, or "" when it is unset or cannot be read.
     */
    public static String getProperty(String key) {
        try {
            return SystemProperties.get(key, "");
        } catch (Throwable t) {
            return "";
        }
    }
}
