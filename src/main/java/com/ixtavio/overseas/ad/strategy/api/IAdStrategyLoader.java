package com.ixtavio.overseas.ad.strategy.api;

import android.content.Context;

import com.ixtavio.overseas.ad.strategy.api.response.CommonStrategyInfo;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;

import java.util.List;
import java.util.Map;

/**
 * The strategy: which channels serve each placement id, and the settings shared by all of them.
 */
public interface IAdStrategyLoader {
    /** Loads the strategy; it is in memory when this returns. */
    void init(Context context);

    boolean loadAdIgnoreNetState();

    long getAdServerTimeOut(Context context);

    String getAdServerUrl(Context context);

    /** Never null: a posId without strategy gives an entry without channels. */
    @Deprecated
    PosIdInfoData getPosIdInfoData(String posId);

    /** Null for a posId without strategy. */
    PosIdInfoData getPosIdInfoDataNew(String posId);

    @Deprecated
    CommonStrategyInfo getCommonStrategyInfo();

    CommonStrategyInfo getCommonStrategyInfoNew();

    @Deprecated
    List<PosIdInfoData> getNeedPreloadAdList();

    List<PosIdInfoData> getNeedPreloadAdListNew();

    /**
     * Drops both the strategy in memory and its stored copy. Until the next fetch, every posId has
     * no strategy.
     */
    void clearStrategy();

    Map<String, PosIdInfoData> getAutoDisplayAdMap();

    List<PosIdInfoData> getPosIdInfoDataList(Context context, List<String> posId);

    /**
     * The placement id of the posId's first channel. Null when there is no strategy or no channel.
     */
    String getPlacementId(String posId);

    boolean isApkInWhiteList(String channel, String pkg);

    /**
     * Null when the package has no entry.
     */
    Long getUserProtectionPeriod(String apkPkg);
}
