package com.ixtavio.overseas.ad.biz.mix.api;

import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdPosData;

import java.util.Map;

/**
 * The ads an own-ads request got, by placement id.
 */
public interface IMixAdData {

    AdPosData getPosData(String placementId);

    Map<String, AdPosData> getPosMap();
}
