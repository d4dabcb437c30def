/*
 * The ad strategy store contract: callers look up per-position strategy data by position ID and
 * read the common strategy info. They can also check whether a strategy is cached, save or clear
 * it, and start a request that retries internally and records final failures through recordError.
 */
package com.ixtavio.overseas.ad.strategy.interapi.tasks

import com.ixtavio.overseas.ad.strategy.api.response.CommonStrategyInfo
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData
import com.ixtavio.overseas.ad.strategy.api.response.StrategyResponseData

/**
 * The legacy members take a nullable ID or return non-null values, while getPosIdInfo returns null
 * when the position has no strategy.
 */
interface StrategyTaskApi {
    /**
     * 如果存在posID对应的策略，返回取到的策略
     * 如果不存在，返回null
     */
    fun getPosIdInfo(posID : String) : PosIdInfoData?

    /**
     * 适配老链路 内部不抛出异常
     */
    @Deprecated(message = "适配老链路 内部不抛出异常")
    fun getPosIdInfoLegacy(posID : String?) : PosIdInfoData

    /**
     * 直接请求策略
     * 如果请求失败，内部回先走重试逻辑
     * 如果重试逻辑完成后，还请求失败，则通过recordError接口记录失败信息
     */
    fun requestStrategy()

    /**
     * 返回内部存储的通用Info，对于单个posID相关信息需要通过getPosIdInfo接口获取
     */
    @Deprecated(message = "适配老链路 内部不抛出异常")
    val commonStrategyInfo: CommonStrategyInfo?

    val commonStrategyInfoNew: CommonStrategyInfo
    /**
     * 判断本地是否存在缓存的策略信息
     * 如果存在，返回true
     * 如果不存在，返回false
     */
    fun hasStrategy() : Boolean

    /**
     * 直接将策略放到缓存中
     */
    fun saveStrategy(strategyResponseData: StrategyResponseData)

    /**
     * 记录出错信息
     */
    fun recordError(key: String, errorInfo: Pair<Int, String>)

    /**
     * 清空策略
     */
    fun clearStrategy()
}
