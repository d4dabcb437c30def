package com.heytap.common

/**
 * 数据库数据加载器
 *
 */
interface DatabaseCacheLoader<T> : GetLoader<T> {

    /**
     * 将数据存入内存
     *
     * @param key key，传入空字符串时不进行缓存到内存
     * @return DatabaseCacheLoader
     */
    fun saveInMem(key: String): DatabaseCacheLoader<T>

    /**
     * 清除缓存中数据
     */
    fun clearInMem()

    /**
     * 数据是否过期，数据过期则不返回
     *
     * 注：对于memory与sp的数据而言，如果存在，则定为未过期
     *
     * @param dropAction 数据过期时执行的线程
     * @param expireAction 数据是否过期检查动作，返回true时，表示数据未过期
     */
    fun dropIfExpire(
        dropAction: () -> Unit,
        expireAction: (data: List<T>) -> Boolean
    ): DatabaseCacheLoader<T>
}
