package com.heytap.common

/**
 * 异步获取回调（如数据库获取）
 *
 */
fun interface CacheAsyncCallback<T> {
    /**
     * 异步数据回调
     *
     * 回调线程为业务指定的线程池线程
     */
    fun call(data: List<T>)
}
