/*
 * Static helpers that forward test-environment queries and switches, the APK whitelist check and
 * close-event reporting to the strategy and event-report components; the private constructor keeps
 * the class from being instantiated.
 */
package com.ixtavio.overseas.ad.entry.api;

import android.content.Context;

import com.ixtavio.overseas.ad.api.IBaseAd;
import com.ixtavio.overseas.ad.api.utils.EventReportUtils;
import com.ixtavio.overseas.ad.strategy.api.AdStrategyLoader;
import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;

public final class AdUtils {

    private AdUtils(){

    }

    public static int getTestEnvType(Context context) {
        return StrategyUtils.INSTANCE.getTestEnvType(context);
    }

    /**
     * Answered by the strategy loader singleton, so the result depends on whatever strategy it has
     * loaded.
     */
    public static boolean isApkInWhitelist(String appName, String signature) {
        return AdStrategyLoader.getInstance().isApkInWhiteList(appName, signature);
    }

    /**
     * 通知广告已关闭，上报关闭事件
     */
    public static void notifyOnAdClose(Context context, IBaseAd ad) {
        EventReportUtils.reportClose(ad);
    }

    /**
     * 切换测试环境
     */
    public static void switchTestEnvType(Context context, int envType) {
        StrategyUtils.INSTANCE.switchTestEnvType(context, envType);
    }
}
