/*
 * Contract for the third-party ad SDK layer: setup and teardown through init and exit, a bid token
 * lookup, and ad loading whose results arrive through listener callbacks.
 */
package com.ixtavio.overseas.ad.third.api;

import android.content.Context;

import com.ixtavio.overseas.ad.api.IIconAdsListener;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;

public interface IThirdManager {

    void init(Context context, InitParams initParams);

    void exit();

    String getFbBidToken(Context context);

    /**
     * The three loadAd overloads share the params and listener and differ only in whether strategy
     * data is omitted, given as a PosIdInfoData or given as a ChannelPosInfoData.
     */
    void loadAd(Context context, ThirdAdParams thirdAdParams, IMultipleAdListener multipleAdListener);

    void loadAd(Context context, ThirdAdParams thirdAdParams, PosIdInfoData posIdInfoData, IMultipleAdListener multipleAdListener);

    void loadAd(Context context, ThirdAdParams thirdAdParams, ChannelPosInfoData channelPosInfoData, IMultipleAdListener multipleAdListener);

    void showThirdSdkDebugger(Context context, int channel);

    void loadAds(ThirdAdParams thirdAdParams, ChannelPosInfoData channelPosInfoData, final IIconAdsListener iconAdsListener);
}
