package com.ixtavio.overseas.ad.third.interapi;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.my.target.ads.MyTargetView;

/**
 * Banner sizes of each SDK for a placement: its small style is a 320x50 banner, every other banner
 * style a 300x250 medium rectangle.
 */
public final class AdSizeUtil {
    /**
     * Height in dp of the full-width small banner built by getTemplateAdSize.
     */
    private static final int SMALL_BANNER_HEIGHT_DP = 50;

    private AdSizeUtil() {
    }

    /**
     * Google's fixed size for the placement.
     */
    public static AdSize getAdSize(Context context, ChannelPosInfoData posInfo, int adContainerWidth) {
        // The size depends on the placement style alone; context and container width play no part.
        return OvAdStyleUtil.isSmallBannerAd(posInfo) ? AdSize.BANNER : AdSize.MEDIUM_RECTANGLE;
    }

    /**
     * Google's size for a template: a small banner as wide as the container (px; the screen when
     * 0), a medium rectangle otherwise.
     */
    public static AdSize getTemplateAdSize(Context context, ChannelPosInfoData posInfo, int adContainerWidth) {
        if (!OvAdStyleUtil.isSmallBannerAd(posInfo)) {
            return AdSize.MEDIUM_RECTANGLE;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // A width of 0 or below falls back to the full screen width in pixels.
        int widthPx = adContainerWidth > 0 ? adContainerWidth : context.getResources().getDisplayMetrics().widthPixels;
        // AdSize takes dp, so pixels are divided by density: a 1080 px container at density 3.0
        // gives a 360x50 banner.
        return new AdSize(Math.round(widthPx / density), SMALL_BANNER_HEIGHT_DP);
    }

    /**
     * Facebook's size for the placement.
     */
    public static com.facebook.ads.AdSize getAdSize(ChannelPosInfoData posInfo) {
        return OvAdStyleUtil.isSmallBannerAd(posInfo)
                ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
    }

    /**
     * myTarget's size for the placement.
     */
    public static MyTargetView.AdSize getMyTargetAdSize(ChannelPosInfoData posInfo) {
        return OvAdStyleUtil.isSmallBannerAd(posInfo)
                ? MyTargetView.AdSize.ADSIZE_320x50 : MyTargetView.AdSize.ADSIZE_300x250;
    }

    /**
     * The sizes hold no context or view, so there is nothing to release.
     */
    public static void release(Context context) {
    }
}
