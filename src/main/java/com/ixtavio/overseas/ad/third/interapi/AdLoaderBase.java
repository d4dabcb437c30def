package com.ixtavio.overseas.ad.third.interapi;

import android.content.Context;

import com.ixtavio.overseas.ad.api.IIconAdsListener;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;

/**
 * One channel's loader, registered in ChannelLoaderManager once the channel's SDK is initialised.
 * Results go to the listener passed with each load.
 */
public abstract class AdLoaderBase {
    /**
     * The context the loader was built with.
     */
    public final Context context;
    /**
     * The application context, so SDK objects never hold an Activity.
     */
    protected Context appContext;

    /**
     * context must not be null: its getApplicationContext is called before anything else.
     */
    public AdLoaderBase(Context context) {
        this.context = context;
        // Falls back to the given context when getApplicationContext returns null, so appContext
        // is set whenever context is.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Loads one ad of the placement's type and style.
     */
    public abstract void loadAd(Context context, ThirdAdParams thirdAdParams, ChannelPosInfoData channelPosInfoData, IMultipleAdListener multipleAdListener);

    /**
     * Loads a batch of icon ads; loaders that serve none ignore the request.
     */
    public void loadAds(ThirdAdParams thirdAdParams, ChannelPosInfoData channelPosInfoData, IIconAdsListener iconAdsListener) {
    }
}
