package com.ixtavio.overseas.ad.api;

/**
 * How the SDK's own ads download apps through the store. Nothing is configurable yet, so every
 * config is the default one.
 */
public class OapsDownloadConfig {

    /**
     * Private, so a config can only come from Builder.
     */
    private OapsDownloadConfig() {
    }

    public static class Builder {

        public OapsDownloadConfig build() {
            return new OapsDownloadConfig();
        }
    }
}
