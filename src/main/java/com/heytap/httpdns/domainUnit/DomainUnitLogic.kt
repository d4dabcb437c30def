/*
 * Keeps one domain unit set string per host in a process-wide cache backed by the database. Keys
 * join the host with the current aug value, so each aug value gets its own entry. getDnUnitLocal
 * runs a database loader filtered by the current aug and adg, has the result saved in memory under
 * the key, and returns the first entry's set. directSave writes one entity to both memory and the
 * database.
 */
package com.heytap.httpdns.domainUnit

import com.heytap.common.HeyUnionCache
import com.heytap.common.Logger
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ExecutorService

class DomainUnitLogic(
    val dnsConfig: HttpDnsConfig, val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val statHelper: HttpStatHelper?
) {


    private val logger: Logger by lazy {
        deviceResource.logger
    }

    companion object {
        private const val TAG = "DnUnitLogic"

        /**
         * Used in the key in place of aug when aug is null or blank.
         */
        private const val ANONYMOUS_AUG = "-1"
        val DISABLE_DN_UNITSET_VALUE = "special-null-set"
        /**
         * Volatile, so that threads taking the unlocked fast path in getCacheInstance see the
         * instance once it is assigned.
         */
        @Volatile
        private var SINGLE_CACHE: HeyUnionCache<DomainUnitEntity>? = null

        /**
         * Double-checked locking means only the first caller's executor builds the cache; any
         * executor passed later is ignored.
         */
        fun getCacheInstance(executor: ExecutorService): HeyUnionCache<DomainUnitEntity> {
            if (SINGLE_CACHE == null) {
                synchronized(DomainUnitLogic::class.java) {
                    if (SINGLE_CACHE == null) {
                        SINGLE_CACHE = HeyUnionCache.instance(executor)
                    }
                }
            }
            return SINGLE_CACHE!!

        }
    }

    /**
     * Every DomainUnitLogic shares this one cache through the companion singleton.
     */
    val cache: HeyUnionCache<DomainUnitEntity> by lazy {
        getCacheInstance(deviceResource.ioExecutor)
    }

    /**
     * For example, host "a.com" gives "a.com#-1" when aug is blank and "a.com#x" when aug is "x".
     */
    fun createCacheKey(host: String): String {
        val augStr = dnsConfig.aug()
        val key: String = if (augStr.isNullOrBlank()) {
            ANONYMOUS_AUG
        } else {
            augStr
        }
        return "$host#$key"
    }

    /**
     * 获取缓存中的DnUnit,
     * 1,内存，查找(如果有，直接返回）
     * 2,查找数据库，将结果写入到内存，并返回
     */
    fun getDnUnitLocal(host: String): String? {
        val key = createCacheKey(host)
        val list = cache.database {
            val aug = dnsConfig.aug()
            // Only rows whose aug and adg both match the current values are kept.
            databaseHelper.getDnUnitSet(host = host).asSequence().filter {
                it.aug == aug
            }.filter {
                it.adg == deviceResource.deviceInfo.adg()
            }.toList()
        }.saveInMem(key).get()
        // A null or empty result yields null.
        if (list != null && list.isNotEmpty()) {
            return list[0].dnUnitSet
        }
        return null
    }

    /**
     * 直接写入DnUnitSet到内存和数据库
     * @param host 域名
     * @param dnUnitSet dn单元
     */
    fun directSave(
        host: String,
        dnUnitSet: String,
        expiredTime: Long,
        type: String,
        sync: Boolean
    ): Boolean {

        // An empty host or set writes nothing and returns false.
        if (host.isEmpty() || dnUnitSet.isEmpty()) {
            return false
        }
        logger.i(
            TAG,
            "directSave. host:$host, dnUnitSet:$dnUnitSet, expiredTime:$expiredTime,type:$type , sync:$sync"
        )
        val entity = DomainUnitEntity(dnUnitSet, 0, host)
        val key = createCacheKey(host)
        entity.aug = dnsConfig.aug()
        entity.adg = deviceResource.deviceInfo.adg()
        // This replaces the memory entry with a one-item list, so the next getDnUnitLocal call for
        // this host returns this set.
        cache.memory().put(key, listOf(entity))
        databaseHelper.updateDnUnitSet(entity)
        return true
    }

    /**
     * 从内存中移除一个相应的缓存
     */
    private fun remove(host: String) {
        val key = createCacheKey(host)
        // This clears only memory; the database row stays.
        cache.memory().remove(key)

    }

    /**
     * 判断缓存中是否存在指定key的记录
     * @param host 域名
     */
    private fun contain(host: String): Boolean {
        val key = createCacheKey(host)
        return cache.memory().contain(key)
    }
}
