package com.ixtavio.overseas.ad.api.delegate

import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData

/**
 * The ranking of the ad pools, handed to the SDK as a delegate.
 */
interface IRankDelegate {

    /**
     * Ranks the ads loaded for a posId and keeps them in that posId's pool.
     */
    fun rankAndUpdatePool(posIdInfoData: PosIdInfoData, multipleAds: List<IMultipleAd>)
}
