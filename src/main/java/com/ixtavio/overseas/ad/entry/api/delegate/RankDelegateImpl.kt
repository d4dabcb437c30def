/*
 * Implements IRankDelegate as a stateless singleton that passes each ranking request, the position
 * info plus its ad list, straight to AdPoolRanker.rankAndUpdatePool.
 */
package com.ixtavio.overseas.ad.entry.api.delegate

import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.delegate.IRankDelegate
import com.ixtavio.overseas.ad.entry.nv.interapi.cache.AdPoolRanker
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData

object RankDelegateImpl : IRankDelegate {

    override fun rankAndUpdatePool(posIdInfoData: PosIdInfoData, multipleAds: List<IMultipleAd>) {
        AdPoolRanker.rankAndUpdatePool(posIdInfoData, multipleAds)
    }

}
