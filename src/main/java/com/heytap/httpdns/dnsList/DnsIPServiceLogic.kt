package com.heytap.httpdns.dnsList

import com.heytap.common.HeyUnionCache
import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.IDevice
import com.heytap.common.util.default
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dns.DnsCombineLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import java.util.concurrent.ExecutorService

/**
 * ipList logic, single instance to provide data
 * @constructor Creates a dns logic instance.
 * @param dnsConfig The main configuration for the provider.
 * @param deviceResource the inner device information of sdk
 */

class DnsIPServiceLogic(
    val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val database: HttpDnsDao
) {

    companion object {
        @Volatile
        private var SINGLE_CACHE: HeyUnionCache<AddressInfo>? = null

        /**
         * Double-checked locking keeps a single cache per process; the executor passed on the
         * first call is the one used, and later ones are ignored.
         */
        fun getCacheInstance(executor: ExecutorService): HeyUnionCache<AddressInfo> {
            if (SINGLE_CACHE == null) {
                synchronized(DnsIPServiceLogic::class.java) {
                    if (SINGLE_CACHE == null) {
                        SINGLE_CACHE = HeyUnionCache.instance(executor)
                    }
                }
            }
            return SINGLE_CACHE!!
        }
    }

    val cache: HeyUnionCache<AddressInfo> by lazy { getCacheInstance(deviceResource.ioExecutor) }

    private val deviceInfo: IDevice by lazy { deviceResource.deviceInfo }

    /**
     * A blank aug becomes "-1", so "a.com" with carrier "X" and blank aug gives "a.comX-1". A null
     * carrier is written as "null".
     */
    fun createCacheKey(host: String, carrier: String?): String {
        val aug = dnsConfig.aug()
        val augStr = if (aug.isBlank()) DnsCombineLogic.ANONYMOUS_AUG else aug
        return "$host$carrier$augStr"
    }

    /**
     * reads the address info of host from the cache, loading it from the database on a miss
     */
    fun getLocalAddressInfo(host: String): AddressInfo? {
        val carrier = deviceInfo.carrierName
        val cacheKey = createCacheKey(host, carrier)
        // On a miss the database lookup runs, and its zero- or one-item list is kept in memory
        // under the carrier-specific key.
        return cache.database {
            val info = database.queryAddressInfoList(host, DnsType.TYPE_HTTP, carrier.default())
            if (info == null) emptyList() else listOf(info)
        }.saveInMem(cacheKey).get().firstOrNull()
    }
}
