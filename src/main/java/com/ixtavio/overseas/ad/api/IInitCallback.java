package com.ixtavio.overseas.ad.api;

import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;

/**
 * Stages of SDK init, reported through AdInitCallbacks: the strategy, the SDK's own (mix) ads,
 * each channel's outside SDK (whether its init worked or not), then the end of the init pass.
 */
public interface IInitCallback {

    void onStrategyInitComplete();

    void onMixAdInitComplete();

    /**
     * Called for every channel, including one whose init failed; channelAppInfoData describes that
     * channel.
     */
    void onChannelInitComplete(int channel, ChannelAppInfoData channelAppInfoData);

    /**
     * The last stage of a pass; AdInitCallbacks drops the callback before calling this.
     */
    void onInitComplete();
}
