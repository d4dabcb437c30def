/*
 * Answers strategy questions for the other modules by reading AdStrategyLoader's current strategy
 * on each call. Nothing is cached here, so a newly fetched strategy shows up at once.
 */
package com.ixtavio.overseas.ad.strategy.api.delegate

import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.cmn.base.delegate.IAdStrategyDelegate
import com.ixtavio.overseas.ad.strategy.api.AdStrategyLoader
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData

/**
 * The strategy (AdStrategyLoader) as the other modules read it through AdStrategyDelegate.
 */
object AdStrategyDelegateImpl : IAdStrategyDelegate {

    /**
     * A null posId gives null without asking the loader, and a posId the strategy lacks gives null
     * as well.
     */
    override fun getPosIdInfoData(posId: String?): PosIdInfoData? =
        posId?.let { AdStrategyLoader.getInstance().getPosIdInfoDataNew(it) }

    /**
     * A null channel list gives an empty map. If two entries share a channel, associateBy keeps
     * the later one.
     */
    override fun getChannelAppInfoDataMap(): Map<Int, ChannelAppInfoData> =
        AdStrategyLoader.getInstance().commonStrategyInfoNew.channelAppInfoList.orEmpty().associateBy { it.channel }

    /**
     * A channel value unknown to Channel comes back as its number in text, e.g. 57 gives "57".
     */
    override fun getAdSource(channel: Int): String = Channel.fromValue(channel)?.name ?: channel.toString()
}
