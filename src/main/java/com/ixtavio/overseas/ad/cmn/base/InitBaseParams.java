package com.ixtavio.overseas.ad.cmn.base;

import android.content.Context;

import java.util.ArrayList;

/**
 * The SDK's init parameters that its base layer reads; InitParams adds the rest and the builder.
 */
public class InitBaseParams {

    /**
     * Which WebView start-up optimisation the SDK applies when it inits the outside SDKs.
     */
    public enum WebViewOptimizeType {
        /**
         * The only value so far, and the default.
         */
        OPTIMIZE_TYPE_NONE
    }

    /**
     * Set by the subclass and its builder; what it does not set stays null, false or the default
     * below.
     */
    protected Context context;
    protected String appId;
    protected String brand;
    protected String region;
    protected String systemId;
    protected String channel;
    /**
     * The SDK installs no crash handler unless this is turned on.
     */
    protected boolean openThreadExceptionHandler = false;
    protected WebViewOptimizeType webViewOptimizeType = WebViewOptimizeType.OPTIMIZE_TYPE_NONE;
    /**
     * Channels whose outside SDK is not initialised at SDK init, only at their first load; null
     * for none.
     */
    protected ArrayList<Integer> skipInitChannelList;

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getBrand() {
        return brand;
    }

    public String getRegion() {
        return region;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getChannel() {
        return channel;
    }

    public boolean getOpenThreadExceptionHandler() {
        return openThreadExceptionHandler;
    }

    public WebViewOptimizeType getWebViewOptimizeType() {
        return webViewOptimizeType;
    }

    /**
     * The list itself, not a copy; null means no channel is skipped.
     */
    public ArrayList<Integer> getSkipInitChannelList() {
        return skipInitChannelList;
    }
}
