/*
 * Process-wide cache of channel app info keyed by channel number. It is backed by a
 * ConcurrentHashMap, so it can be read and written from several threads.
 */
package com.ixtavio.overseas.ad.third.interapi

import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData
import java.util.concurrent.ConcurrentHashMap

object ChannelAppInfoCache {
    enum class InitPhase {
        AD_SDK_INIT,
        LOAD_AD_INIT
    }

    private val channelAppInfoMap = ConcurrentHashMap<Int, ChannelAppInfoData>()

    @JvmStatic
    fun getChannelAppInfoMap(): ConcurrentHashMap<Int, ChannelAppInfoData> {
        return channelAppInfoMap
    }

    @JvmStatic
    fun containsChannel(channelPosInfoData: ChannelPosInfoData?): Boolean {
        // A null argument returns false.
        channelPosInfoData?.let {
            return channelAppInfoMap.containsKey(it.channel)
        }
        return false
    }
}
