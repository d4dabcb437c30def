package com.ixtavio.overseas.ad.api;

import android.content.Context;

import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.interapi.AdLoaderManagerApi;
import com.ixtavio.overseas.ad.interapi.AdLoaderManagerImpl;

/**
 * The SDK's entry for the media: one process-wide instance that hands each call to
 * AdLoaderManagerImpl.
 */
public class AdLoaderManager {

    /**
     * Created with the class, so getInstance never returns null and needs no locking.
     */
    private static final AdLoaderManager INSTANCE = new AdLoaderManager();

    /**
     * All the work lives in the implementation; this class only forwards calls.
     */
    private final AdLoaderManagerApi mImpl = new AdLoaderManagerImpl();

    private AdLoaderManager() {
    }

    public static AdLoaderManager getInstance() {
        return INSTANCE;
    }

    public void openDebugLog(Context context) {
        mImpl.openDebugLog(context);
    }

    /**
     * Init runs in the background; the callback is told of each stage.
     */
    public void init(InitParams initParams, IInitCallback initCallback) {
        mImpl.init(initParams, initCallback);
    }

    public void setTCString(String tcString) {
        mImpl.setTCString(tcString);
    }

    public String getSdkBuildTime() {
        return mImpl.getSdkBuildTime();
    }

    public boolean isDevSDK() {
        return mImpl.isDevSDK();
    }

    public String getSdkVerName() {
        return mImpl.getSdkVerName();
    }

    public int getSdkVerCode() {
        return mImpl.getSdkVerCode();
    }
}
