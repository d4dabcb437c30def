package com.ixtavio.overseas.ad.strategy.api.response;

import java.util.List;

/**
 * The ad server's strategy answer for one app id: code 0 on success, the common part, and one
 * entry per placement id.
 */
public class StrategyResponseData {
    public int code;
    public String msg;
    public CommonStrategyInfo common;
    /**
     * Null leaves the strategy with no posIds.
     */
    public List<PosIdInfoData> posIdInfoList;
}
