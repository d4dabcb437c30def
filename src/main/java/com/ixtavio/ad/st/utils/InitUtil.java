/*
 * Caches the region and brand read from RegionTool and BrandTool, lets callers replace them, and
 * refreshes device identifiers through IdTool. Getters fill their cache on first use. Setters
 * write to the tool first, so a later getter returns the new value without asking again. The
 * static fields are read and written without locking.
 */
package com.ixtavio.ad.st.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.biz.ext.BrandTool;
import com.ixtavio.cmn.biz.ext.RegionTool;
import com.ixtavio.cmn.third.id.IdTool;

public final class InitUtil {
    private static String brand;
    private static volatile boolean ready = false;
    private static String region;

    public static boolean initialized;

    public static String getRegion(Context context) {
        // An empty result is not cached, so while RegionTool returns null or "" every call asks it
        // again.
        if (TextUtils.isEmpty(region)) {
            region = RegionTool.getRegion(context);
        }
        return region;
    }

    public static void markReady() {
        ready = true;
    }

    /**
     * This writes through to RegionTool and replaces the cached region, so getRegion returns the
     * new value.
     */
    public static void setRegion(Context context, String newRegion) {
        RegionTool.setRegion(context, newRegion);
        region = newRegion;
    }

    public static String getBrand(Context context) {
        if (TextUtils.isEmpty(brand)) {
            brand = BrandTool.getBrand(context);
        }
        return brand;
    }

    /**
     * Like setRegion, this also replaces the cached brand.
     */
    public static void setBrand(Context context, String newBrand) {
        BrandTool.setBrand(context, newBrand);
        brand = newBrand;
    }

    public static void updateIds(Context context) {
        if (context != null) {
            // If updateOpenId throws, updateGAID is skipped and the error is logged, not rethrown.
            try {
                IdTool.updateOpenId(context);
                IdTool.updateGAID(context);
            } catch (Exception e) {
                LogTool.e("InitUtil", "", e);
            }
        }
    }
}
