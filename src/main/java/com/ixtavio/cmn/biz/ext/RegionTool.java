package com.ixtavio.cmn.biz.ext;

import android.content.Context;

import com.ixtavio.cmn.an.dvcinfo.OSPropertyTool;

public final class RegionTool {

    private RegionTool() {
    }

    /**
     * The device's region code from its system properties, or "" when it has none.
     */
    public static String getRegion(Context context) {
        String region = OSPropertyTool.getProperty("persist.sys.oplus.region");
        // The first property wins. The second is read only when the first is empty, and both empty
        // gives "".
        if (region.isEmpty()) {
            region = OSPropertyTool.getProperty("persist.sys.oem.region");
        }
        return region;
    }
}
