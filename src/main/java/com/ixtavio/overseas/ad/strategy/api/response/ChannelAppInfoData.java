package com.ixtavio.overseas.ad.strategy.api.response;

/**
 * The app id (or app key) that one channel's outside SDK is initialised with.
 */
public class ChannelAppInfoData {
    /**
     * Key of AdStrategyDelegateImpl's map. A repeated channel keeps only its last entry.
     */
    public int channel;
    public String appId;

    @Override
    public String toString() {
        return "ChannelAppInfoData{channel=" + channel + ", appId=" + appId + '}';
    }
}
