package com.heytap.common

/**
 * 获取器，用于实现顺位行为
 *
 */
interface GetLoader<T> {
    /**
     * 获取数据
     */
    fun get(): List<T>

    /**
     * 异步获取数据
     */
    fun async()

    /**
     * 异步获取数据
     *
     * @param callback 获取后回调
     */
    fun async(callback: CacheAsyncCallback<T>)
}
