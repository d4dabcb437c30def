package com.ixtavio.overseas.ad.strategy.api.response;

import com.google.gson.Gson;

/**
 * An ad's compliance data: the advertiser's registration id (erid) and the advertiser info page.
 */
public class ComplianceInfo {
    private String erid;
    private String advertiserInfoUrl;

    public String getErid() {
        return erid;
    }

    public String getAdvertiserInfoUrl() {
        return advertiserInfoUrl;
    }

    /**
     * Gson reads the private fields directly. Null fields are left out of the JSON.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
