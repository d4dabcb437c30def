/*
 * Holds DNS client settings in fields set once through a builder: callers chain Builder setters,
 * then build() copies every builder field into a new instance. Only allUseGlsbKey stays mutable
 * after construction. No setter is required; unset object fields stay null and unset booleans
 * false, except heyTapId, which defaults to an empty string.
 */
package com.heytap.httpdns.webkit.extension.api;

import com.heytap.httpdns.webkit.extension.util.DnsEnv;
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel;
import com.heytap.httpdns.webkit.extension.util.IDnsLogHook;
import com.heytap.httpdns.webkit.extension.util.IHttpHandler;
import com.heytap.httpdns.webkit.extension.util.StatConfig;

public class ConfigNearX {
    public final String productId;
    public final String heyTapId;
    public final String region;
    public final StatConfig statConfig;
    public final IHttpHandler requestHandler;
    public final boolean isSyncUpdateDnsList;
    public final DnsEnv apiEnv;
    public final DnsLogLevel logLevel;
    public final IDnsLogHook logHook;
    /**
     * Public and non-final, so it can be changed after build(); copied from the builder, where it
     * defaults to false.
     */
    public Boolean allUseGlsbKey;

    private ConfigNearX(Builder builder) {
        this.productId = builder.productId;
        this.heyTapId = builder.heyTapId;
        this.region = builder.region;
        this.statConfig = builder.statConfig;
        // The builder's httpHandler is exposed here under the name requestHandler.
        this.requestHandler = builder.httpHandler;
        this.isSyncUpdateDnsList = builder.isSyncUpdateDnsList;
        this.apiEnv = builder.apiEnv;
        this.logHook = builder.logHook;
        this.logLevel = builder.logLevel;
        this.allUseGlsbKey = builder.allUseGlsbKey;
    }

    public static class Builder {
        private String productId;
        private String heyTapId = "";
        private String region;
        private DnsLogLevel logLevel;
        private boolean isSyncUpdateDnsList;
        private DnsEnv apiEnv;
        private StatConfig statConfig;
        private IHttpHandler httpHandler;
        private IDnsLogHook logHook;
        /**
         * Boxed but initialized to false and only assigned through a primitive setter, so the
         * builder never passes null.
         */
        private Boolean allUseGlsbKey = false;

        public Builder() {
        }

        public Builder allUseGlsbKey(boolean allUseGlsbKey) {
            this.allUseGlsbKey = allUseGlsbKey;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setHeyTapId(String heyTapId) {
            this.heyTapId = heyTapId;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setLogHook(IDnsLogHook logHook) {
            this.logHook = logHook;
            return this;
        }

        /**
         * The builder calls this updateSync; it fills isSyncUpdateDnsList, which stays false
         * unless set.
         */
        public Builder setUpdateDnsListSync(boolean updateSync) {
            this.isSyncUpdateDnsList = updateSync;
            return this;
        }

        public Builder setStatConfig(StatConfig statConfig) {
            this.statConfig = statConfig;
            return this;
        }

        public Builder setLogLevel(DnsLogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setApiEnv(DnsEnv apiEnv) {
            this.apiEnv = apiEnv;
            return this;
        }

        public Builder setRequestHandler(IHttpHandler handler) {
            this.httpHandler = handler;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several configs, and later setter calls leave configs already built unchanged.
         */
        public ConfigNearX build() {
            return new ConfigNearX(this);
        }
    }
}
