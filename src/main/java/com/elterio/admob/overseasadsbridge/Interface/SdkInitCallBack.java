package com.elterio.admob.overseasadsbridge.Interface;

import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;

// 接入方初始化的回调接口
public interface SdkInitCallBack {
    // 初始化完成
    void onInitComplete();
    //策略初始化完成
    void onStrategyInitComplete();
    //sdk初始化完成
    void onChannelInitComplete(int channel, ChannelAppInfoData channelAppInfo);
    //混排初始化完成
    void onMixAdInitComplete();
}
