package com.ixtavio.overseas.ad.biz.mix.interapi.entity;

import java.util.List;

/**
 * The ads the ad server gives one placement, best first, with the ranking ids it reports them
 * under.
 */
public class AdPosData {
    /**
     * Neither list has a default; both stay null when the JSON leaves them out.
     */
    private List<AdData> ads;
    private List<String> rankDataList;

    public List<AdData> getAds() {
        return ads;
    }

    public List<String> getRankDataList() {
        return rankDataList;
    }
}
