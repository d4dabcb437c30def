package com.heytap.common

import java.util.concurrent.ExecutorService

/**
 * 存储结构（读取顺序）：
 *
 * - 内存缓存
 * - sp缓存
 * - 数据库缓存
 * - 网络请求缓存
 *
 * 使用方法：
 *
 * ```
 * // 创建缓存服务实例，限定T泛型，允许不同的implementation hashCode区分
 * val heyUnionCache = HeyUnionCache.instance<String>()
 *
 * // 创建请求数据加载器
 * heyUnionCache.http {
 *    // 网络请求
 * }.async()
 *
 * // 创建preferences数据加载器
 * heyUnionCache.preferences(aliveDao::findData)
 *     .async {
 *         // 数据回调
 *     }
 *
 * // 内存缓存数据获取
 * heyUnionCache.memory().get("")
 * ```
 *
 */
interface HeyUnionCache<T> {

    /**
     * 网络请求数据加载器
     */
    fun http(requestAction: () -> List<T>): RequestDataLoader<T>

    /**
     * 数据库缓存加载器
     *
     * @param queryAction 数据库查询action
     */
    fun database(queryAction: () -> List<T>): DatabaseCacheLoader<T>

    /**
     * 内存缓存获取
     */
    fun memory(): MemCacheLoader<T>

    /**
     * preferences获取
     *
     * @param queryAction 从preferences取数据的action
     */
    fun preferences(queryAction: () -> List<T>): PreferencesDataLoader<T>

    /**
     * The read order is memory, then preferences, then database, then network; each loader covers
     * one of these levels.
     */
    companion object {

        /**
         * 获取存储管理实例
         */
        fun <T> instance(): HeyUnionCache<T> = UnionCacheImpl.instance()


        /**
         * 获取存储管理实例
         * @param executor {@link ExecutorService}
         */
        fun <T> instance(executor: ExecutorService): HeyUnionCache<T> {
            // Passing an executor selects the pool on which async callbacks run, as the callback
            // contract describes.
            return UnionCacheImpl.instance(executor)
        }
    }
}
