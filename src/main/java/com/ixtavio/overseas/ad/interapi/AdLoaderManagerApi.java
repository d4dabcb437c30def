/*
 * Declares the calls the SDK offers the media: initialisation in three forms, removal of an init
 * callback, version and build queries, the consent string, exit, debug tools and a check that a
 * strategy URL is present. Implementations sit behind this interface so the media never depends on
 * them directly.
 */
package com.ixtavio.overseas.ad.interapi;

import android.content.Context;

import com.ixtavio.overseas.ad.api.IInitCallback;
import com.ixtavio.overseas.ad.api.params.InitParams;

/**
 * What the SDK offers the media; AdLoaderManager hands every call to AdLoaderManagerImpl.
 */
public interface AdLoaderManagerApi {

    void init(Context context, String appId, String brand, String region);

    @Deprecated
    void init(Context context, String appId, String brand, String region, InitParams initParams);

    void init(InitParams initParams, IInitCallback initCallback);

    void removeInitCallback(IInitCallback initCallback);

    String getSdkVerName();

    int getSdkVerCode();

    boolean isDevSDK();

    String getSdkBuildTime();

    void setTCString(String tcString);

    void exit(Context context);

    void showThirdSdkDebugger(Context context, int type);

    boolean hasAdStrategy(Context context, String strategyUrl);

    void openDebugLog(Context context);
}
