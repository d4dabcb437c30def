package com.ixtavio.overseas.ad.entry.nv.interapi

import com.ixtavio.overseas.ad.entry.nv.interapi.cache.RankInfoCache
import com.ixtavio.overseas.ad.strategy.api.AdStrategyLoader

/**
 * Readies the request entry once the strategy is loaded: the rank info of every posId that keeps
 * ads in the pool.
 */
object EntryNvInitializer {

    @JvmStatic
    fun init() {
        // Must run after the strategy is in memory. Before that, the preload list is empty and no
        // rank info is cached.
        AdStrategyLoader.getInstance().needPreloadAdListNew?.forEach { RankInfoCache.updateRankInfo(it) }
    }
}
