package com.ixtavio.overseas.ad.strategy.api.response;

import java.util.List;
import java.util.Map;

/**
 * The part of the strategy shared by all placements: the ad server for the SDK's own ads, each
 * channel's app id, and the app-wide switches.
 */
public class CommonStrategyInfo {
    /**
     * Used only when the cloud config has no host for the current region.
     */
    public String adServerUrl;
    /**
     * 0 or below falls back to AdStrategyImpl's default of 3000.
     */
    public long adServerTimeOut;
    public boolean loadAdIgnoreNetState;
    public List<ChannelAppInfoData> channelAppInfoList;
    /** Channel name -> packages in its white list. */
    public Map<String, List<String>> apkWhiteList;
    /** Package -> user protection period (ms). */
    public Map<String, Long> userProtectionPeriod;

    @Override
    public String toString() {
        return "CommonStrategyInfo{adServerUrl=" + adServerUrl + ", adServerTimeOut=" + adServerTimeOut
                + ", loadAdIgnoreNetState=" + loadAdIgnoreNetState + ", channelAppInfoList=" + channelAppInfoList + '}';
    }
}
