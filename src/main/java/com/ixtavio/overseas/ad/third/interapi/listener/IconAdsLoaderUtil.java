package com.ixtavio.overseas.ad.third.interapi.listener;

import android.content.Context;

import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;

/**
 * Set-up before a batch of icon ads is requested.
 */
public final class IconAdsLoaderUtil {
    private IconAdsLoaderUtil() {
    }

    /**
     * The icon views are built by the caller from its own layout, so only the request is logged.
     */
    public static void prepareIconAds(Context context, int layoutRes, int loadCount) {
        // Nothing happens beyond the debug log, so repeated calls are harmless.
        OverseasAdLoaderLogger.d("IconAdsLoaderUtil", "prepareIconAds layoutRes:" + layoutRes + " loadCount:" + loadCount);
    }
}
