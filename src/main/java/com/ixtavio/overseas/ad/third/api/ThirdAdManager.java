/*
 * Facade that implements IThirdManager by forwarding every call, unchanged, to a ThirdManagerImpl
 * obtained once in the constructor. A shared instance comes from getInstance and is created lazily
 * through the nested Holder class.
 */
package com.ixtavio.overseas.ad.third.api;

import android.content.Context;

import com.ixtavio.overseas.ad.api.IIconAdsListener;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;
import com.ixtavio.overseas.ad.third.interapi.ThirdManagerImpl;

public class ThirdAdManager implements IThirdManager {
    /**
     * Captured once from ThirdManagerImpl.getInstance(); because the constructor is public, a
     * separately created ThirdAdManager captures whatever that call returns at its own
     * construction.
     */
    private final ThirdManagerImpl mThirdAdManagerImpl;

    public ThirdAdManager() {
        mThirdAdManagerImpl = ThirdManagerImpl.getInstance();
    }

    /**
     * Holder is initialized on the first call, so the shared instance is built lazily and only
     * once by the JVM's class initialization.
     */
    public static ThirdAdManager getInstance() {
        return ThirdAdManager.Holder.INSTANCE;
    }

    private static class Holder {
        private static final ThirdAdManager INSTANCE = new ThirdAdManager();
    }

    @Override
    public void init(Context context, InitParams initParams) {
        mThirdAdManagerImpl.init(context, initParams);
    }

    @Override
    public void exit() {
        mThirdAdManagerImpl.exit();
    }

    @Override
    public String getFbBidToken(Context context) {
        return mThirdAdManagerImpl.getFbBidToken(context);
    }

    /**
     * Each loadAd overload passes its arguments through to the matching ThirdManagerImpl overload.
     */
    @Override
    public void loadAd(Context context, ThirdAdParams thirdAdParams, IMultipleAdListener multipleAdListener) {
        mThirdAdManagerImpl.loadAd(context, thirdAdParams, multipleAdListener);
    }

    @Override
    public void loadAd(Context context, ThirdAdParams thirdAdParams, PosIdInfoData posIdInfoData, IMultipleAdListener multipleAdListener) {
        mThirdAdManagerImpl.loadAd(context, thirdAdParams, posIdInfoData, multipleAdListener);
    }

    @Override
    public void loadAd(Context context, ThirdAdParams thirdAdParams, ChannelPosInfoData channelPosInfoData, IMultipleAdListener multipleAdListener) {
        mThirdAdManagerImpl.loadAd(context, thirdAdParams, channelPosInfoData, multipleAdListener);
    }

    /**
     * Unlike the loadAd overloads, this takes no Context and reports to an IIconAdsListener.
     */
    @Override
    public void loadAds(ThirdAdParams thirdAdParams, ChannelPosInfoData channelPosInfoData, IIconAdsListener iconAdsListener){
        mThirdAdManagerImpl.loadAds(thirdAdParams, channelPosInfoData, iconAdsListener);
    }

    @Override
    public void showThirdSdkDebugger(Context context, int channel) {
        mThirdAdManagerImpl.showThirdSdkDebugger(context, channel);
    }
}
