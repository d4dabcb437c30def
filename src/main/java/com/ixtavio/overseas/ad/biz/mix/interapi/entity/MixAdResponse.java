package com.ixtavio.overseas.ad.biz.mix.interapi.entity;

import com.ixtavio.overseas.ad.biz.mix.api.IMixAdData;

import java.util.Collections;
import java.util.Map;

/**
 * The ad server's answer to one ad request: the ads of each placement id asked for.
 */
public class MixAdResponse implements IMixAdData {
    private Map<String, AdPosData> posMap;

    @Override
    public AdPosData getPosData(String placementId) {
        // Null both when the response had no map and when it holds no entry for this placement.
        return posMap == null ? null : posMap.get(placementId);
    }

    @Override
    public Map<String, AdPosData> getPosMap() {
        // Never null: an empty map stands in for a missing one, and otherwise the map itself is
        // returned.
        return posMap == null ? Collections.emptyMap() : posMap;
    }
}
