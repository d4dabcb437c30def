package com.ixtavio.overseas.ad.cmn.base.delegate

import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData

/**
 * The strategy for the modules that cannot reach the strategy module; until a delegate is
 * registered it knows no posId and no channel.
 */
object AdStrategyDelegate {

    /**
     * Volatile, so a delegate set on one thread is seen by callers on any other.
     */
    @Volatile
    private var delegate: IAdStrategyDelegate? = null

    /**
     * Passing null unregisters it and brings back the empty answers.
     */
    fun setDelegate(delegate: IAdStrategyDelegate?) {
        this.delegate = delegate
    }

    fun getDelegate(): IAdStrategyDelegate? = delegate

    fun getPosIdInfoData(posId: String?): PosIdInfoData? = delegate?.getPosIdInfoData(posId)

    fun getChannelAppInfoDataMap(): Map<Int, ChannelAppInfoData> =
        delegate?.getChannelAppInfoDataMap() ?: emptyMap()

    /**
     * "" when no delegate is registered.
     */
    fun getAdSource(channel: Int): String = delegate?.getAdSource(channel) ?: ""

    /**
     * The strategy type of a posId, 0 when it has no strategy.
     */
    fun getStType(posId: String?): Int = getPosIdInfoData(posId)?.sttype ?: 0
}
