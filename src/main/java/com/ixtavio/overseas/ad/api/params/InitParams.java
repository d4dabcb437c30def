/*
 * Collects the media's init values through a Builder, which sets the context when it is made and
 * the other values through chained setters. build hands back that same params object, with a
 * default download config added when none was set.
 */
package com.ixtavio.overseas.ad.api.params;

import android.content.Context;

import com.ixtavio.overseas.ad.api.OapsDownloadConfig;
import com.ixtavio.overseas.ad.cmn.base.InitBaseParams;

/**
 * What the media inits the SDK with. Context, app id, brand and region are required.
 */
public class InitParams extends InitBaseParams {

    public OapsDownloadConfig oapsDownloadConfig;

    /**
     * A private constructor, so params come only from the Builder.
     */
    private InitParams() {
    }

    @Override
    public String toString() {
        // Context and the download config are left out of the printed form.
        return "InitParams{appId=" + appId + ", brand=" + brand + ", region=" + region
                + ", systemId=" + systemId + ", channel=" + channel
                + ", openThreadExceptionHandler=" + openThreadExceptionHandler
                + ", webViewOptimizeType=" + webViewOptimizeType
                + ", skipInitChannelList=" + skipInitChannelList + '}';
    }

    public static class Builder {
        /**
         * Each builder owns one params object, and every setter writes straight into it. build
         * returns that object itself, not a copy.
         */
        private final InitParams params = new InitParams();

        public Builder(Context context) {
            params.context = context;
        }

        public Builder setSystemId(String systemId) {
            params.systemId = systemId;
            return this;
        }

        public Builder setChannel(String channel) {
            params.channel = channel;
            return this;
        }

        public Builder setAppId(String appId) {
            params.appId = appId;
            return this;
        }

        public Builder setBrand(String brand) {
            params.brand = brand;
            return this;
        }

        public Builder setRegion(String region) {
            params.region = region;
            return this;
        }

        public Builder setOapsDownloadConfig(OapsDownloadConfig oapsDownloadConfig) {
            params.oapsDownloadConfig = oapsDownloadConfig;
            return this;
        }

        public InitParams build() {
            // A config that was never set, or was set to null, is replaced here, so a built params
            // never carries a null config.
            if (params.oapsDownloadConfig == null) {
                params.oapsDownloadConfig = new OapsDownloadConfig.Builder().build();
            }
            return params;
        }
    }
}
