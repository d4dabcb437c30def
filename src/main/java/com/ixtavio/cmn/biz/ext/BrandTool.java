/*
 * Returns the device brand as Build reports it, with null turned into an empty string; the context
 * is not used.
 */
package com.ixtavio.cmn.biz.ext;

import android.content.Context;

import com.ixtavio.cmn.an.dvcinfo.OSBuildTool;

public final class BrandTool {

    private BrandTool() {
    }

    /**
     * The device's brand, from its build.
     */
    public static String getBrand(Context context) {
        String brand = OSBuildTool.getBrand();
        return brand == null ? "" : brand;
    }
}
