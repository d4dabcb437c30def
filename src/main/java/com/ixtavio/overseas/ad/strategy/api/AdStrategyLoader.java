/*
 * Process-wide entry point for ad strategy queries. getInstance hands out one lazily created
 * loader. init starts the underlying AdStrategyImpl and schedules a background refresh of the
 * region's server, preload and whitelist cloud configs, while every query method forwards
 * unchanged to that implementation. The query methods never check the initialized flag, so they
 * reach AdStrategyImpl whether or not init has run.
 */
package com.ixtavio.overseas.ad.strategy.api;

import android.content.Context;

import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.cmn.biz.ext.RegionTool;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.strategy.api.response.CommonStrategyInfo;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;
import com.ixtavio.overseas.ad.strategy.interapi.AdStrategyImpl;
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.AdServerCloudConfig;
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.PreloadCloudConfig;
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.WhiteListCloudConfig;

import java.util.List;
import java.util.Map;

public class AdStrategyLoader implements IAdStrategyLoader{
    /**
     * Set on the first init call and never cleared; clearStrategy does not touch it, so any later
     * init call returns immediately.
     */
    private boolean initialized = false;

    /**
     * The one delegate, created together with the loader; init and every query method call
     * straight through to it.
     */
    private final IAdStrategyLoader strategyImpl = new AdStrategyImpl();

    private AdStrategyLoader() {
    }

    /**
     * Holder is only initialized on the first call here, so the instance is built lazily and the
     * JVM's class initialization constructs it exactly once.
     */
    public static AdStrategyLoader getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void init(final Context context) {
        if (initialized) {
            return;
        }
        // Raised before the delegate runs, so if strategyImpl.init throws, later init calls still
        // return early and never retry it.
        initialized = true;
        strategyImpl.init(context);
        // Cloud configs are loaded for the current region off the calling thread
        ThreadPoolTool.executeIOTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The region is resolved inside the task, so that lookup also stays off the
                    // caller's thread, and the same value feeds all three configs.
                    String region = RegionTool.getRegion(context);
                    // The three configs load in sequence; if one throws, the catch below skips
                    // every config after it.
                    AdServerCloudConfig.init(context, region);
                    PreloadCloudConfig.updateCloudConfig(context, region);
                    WhiteListCloudConfig.updateCloudConfig(context, region);
                } catch (Throwable e) {
                    AdLogUtils.e("AdStrategyLoader", e);
                }
            }
        });
    }

    @Override
    public boolean loadAdIgnoreNetState() {
        return strategyImpl.loadAdIgnoreNetState();
    }

    @Override
    public long getAdServerTimeOut(Context context) {
        return strategyImpl.getAdServerTimeOut(context);
    }

    @Override
    public String getAdServerUrl(Context context) {
        return strategyImpl.getAdServerUrl(context);
    }

    @Override
    @Deprecated
    public PosIdInfoData getPosIdInfoData(String posId) {
        return strategyImpl.getPosIdInfoData(posId);
    }

    @Override
    public PosIdInfoData getPosIdInfoDataNew(String posId) {
        return strategyImpl.getPosIdInfoDataNew(posId);
    }

    @Override
    @Deprecated
    public CommonStrategyInfo getCommonStrategyInfo() {
        return strategyImpl.getCommonStrategyInfo();
    }

    @Override
    public CommonStrategyInfo getCommonStrategyInfoNew() {
        return strategyImpl.getCommonStrategyInfoNew();
    }

    @Override
    public List<PosIdInfoData> getNeedPreloadAdList() {
        return strategyImpl.getNeedPreloadAdList();
    }

    @Override
    public List<PosIdInfoData> getNeedPreloadAdListNew() {
        return strategyImpl.getNeedPreloadAdListNew();
    }

    @Override
    public void clearStrategy() {
        strategyImpl.clearStrategy();
    }

    @Override
    public Map<String, PosIdInfoData> getAutoDisplayAdMap() {
        return strategyImpl.getAutoDisplayAdMap();
    }

    @Override
    public List<PosIdInfoData> getPosIdInfoDataList(Context context, List<String> posId) {
        return strategyImpl.getPosIdInfoDataList(context, posId);
    }

    @Override
    public String getPlacementId(String posId) {
        return strategyImpl.getPlacementId(posId);
    }

    @Override
    public boolean isApkInWhiteList(String channel, String pkg) {
        return strategyImpl.isApkInWhiteList(channel, pkg);
    }

    @Override
    public Long getUserProtectionPeriod(String apkPkg) {
        return strategyImpl.getUserProtectionPeriod(apkPkg);
    }

    private static class Holder {
        private static final AdStrategyLoader INSTANCE = new AdStrategyLoader();
    }
}
