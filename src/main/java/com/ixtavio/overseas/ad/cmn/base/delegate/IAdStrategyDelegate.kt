package com.ixtavio.overseas.ad.cmn.base.delegate

import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData

/**
 * The strategy's answers, as the strategy module registers them in [AdStrategyDelegate].
 */
interface IAdStrategyDelegate {

    /**
     * The strategy of a posId, or null when the strategy has none.
     */
    fun getPosIdInfoData(posId: String?): PosIdInfoData?

    /**
     * The app id of each channel the strategy uses, by channel value.
     */
    fun getChannelAppInfoDataMap(): Map<Int, ChannelAppInfoData>

    /**
     * The name a channel's ads are reported under.
     */
    fun getAdSource(channel: Int): String
}
