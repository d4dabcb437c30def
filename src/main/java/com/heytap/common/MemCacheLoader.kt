package com.heytap.common

/**
 * 内存数据加载器
 *
 */
interface MemCacheLoader<T> {
    /**
     * 是否包含
     */
    fun contain(key: String): Boolean

    /**
     * 获取数据
     */
    fun get(key: String): List<T>

    /**
     * 添加列表
     */
    fun put(key: String, data: List<T>)

    /**
     * 清除缓存数据
     */
    fun clear()

    /**
     * 删除缓存
     */
    fun remove(key: String)

    /**
     * 获取key列表
     */
    fun keys(): List<String>

    /**
     * 获取缓存总数
     */
    fun size(): Int
}
