/*
 * Keeps a white list of host names that is stored in a database, mirrored in a shared
 * HeyUnionCache memory entry and pulled from the DNS server. init and inDnList read through
 * databaseLoader and trigger requestNetList when the list is empty, was never pulled, or the last
 * pull is at least seven days old. A successful pull writes the database, the pull time in
 * spConfig and the memory entry. isRequestFlying lets only one server request run at a time.
 * refreshWhiteList also notifies listeners of the new hosts and clears latelyIp on cached IP
 * entries for them.
 */
package com.heytap.httpdns.whilteList

import com.heytap.common.HeyUnionCache
import com.heytap.common.Logger
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.util.dateWithFormat
import com.heytap.common.util.default
import com.heytap.common.util.timeMillis
import com.heytap.httpdns.GlobalDnsEventDispatcher
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dns.DnsCombineLogic
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerRequest
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class DomainWhiteLogic(
    val dnsEnv: EnvironmentVariant,
    val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val dnsServiceClient: DnsServerClient?,
    val statHelper: HttpStatHelper?

) {


    private val logger: Logger by lazy {
        deviceResource.logger
    }

    /**
     * Shared by every instance through the companion singleton, so only the executor passed on
     * first creation is used.
     */
    val cache: HeyUnionCache<DomainWhiteEntity> by lazy {
        getCacheInstance(deviceResource.ioExecutor)
    }

    /**
     * Set by compareAndSet before a server call and reset after it; a caller that finds it already
     * true gets false or an empty list instead of a second request.
     */
    internal val isRequestFlying = AtomicBoolean(false)

    private val packageName by lazy {
        HeyCenter.getService(IApkInfo::class.java)?.packageName().default()
    }

    /**
     * The request carries the app package name under "TAP-APP".
     */
    private val whiteRequest by lazy {
        DnsServerRequest(
                ServerConstants.HttpDnsPath.DN_LIST, true,
                mutableMapOf("TAP-APP" to packageName)
        )
                .apply {
                    // A response passes only when it is neither null nor empty.
                    check { !it.isNullOrEmpty() }
                    // Reports a success or failure stat, then splits the body on commas and drops
                    // blank pieces, so "a.com,,b.com" gives two entities; a null response gives a
                    // null list.
                    parse {
                        if (it?.success == true) {
                            reportDomainWhiteSuccess(path, "", it.msg)
                        } else {
                            reportDomainWhiteFail(path, "", it?.msg)
                        }
                        it?.bodyText?.split(",")
                                ?.filter { text -> text.isNotBlank() }
                                ?.map { text -> DomainWhiteEntity(text) }
                    }
                }
    }

    /**
     * Reads a per-host flag stored under "gslb_force_local_dns_" plus the host, false when absent.
     */
    fun isForceLocalDns(host: String): Boolean {
        return deviceResource.spConfig.getBoolean("gslb_force_local_dns_$host", false)
    }

    private fun reportDomainWhiteFail(path: String?, host: String?, msg: String?) {
        statHelper?.reportHttpDns(
                isSuccess = false,
                reason = msg,
                host = host,
                type = path,
                region = dnsEnv.region,
                aug = dnsConfig.aug(),
                adg = deviceResource.deviceInfo.adg())
    }

    private fun reportDomainWhiteSuccess(path: String?, host: String?, msg: String?) {
        statHelper?.reportHttpDns(
                isSuccess = true,
                reason = msg,
                host = host,
                type = path,
                region = dnsEnv.region,
                aug = dnsConfig.aug(),
                adg = deviceResource.deviceInfo.adg())
    }

    /**
     * Loads the stored list into memory first; a server pull is made only if that list is empty or
     * expired.
     */
    fun init() {
        if (databaseLoader.get().isEmpty() || isWhiteDomainDataExpire()) {
            requestNetList.get()
        }
    }

    /**
     * Seeds the list only when the database is empty and no pull time was ever recorded, so
     * neither a server list nor an earlier seed is overwritten.
     */
    fun setInnerWhiteList(dnList: List<String>?) {
        if (null == dnList) {
            return
        }
        val whiteList = databaseHelper.getWhiteDomainList()
        val pullTime = deviceResource.spConfig.getLong(KEY_DN_LIST_PULL_TIME, 0)
        if (whiteList.isEmpty() && pullTime == 0L) {
            logger.d("WhiteDnsLogic", "setInnerWhiteList:$dnList")
            databaseHelper.updateWhiteDomainList(dnList.map {
                DomainWhiteEntity(it)
            })
        }
    }

    /**
     * Three cases: a hit returns true and, if no pull was ever made, fetches in the background; a
     * miss with no pull time or an empty list fetches in the background and returns false; any
     * other miss returns false.
     */
    fun inDnList(host: String): Boolean {
        val pullTime = deviceResource.spConfig.getLong(KEY_DN_LIST_PULL_TIME, 0)
        val whiteList = databaseLoader.get().map { it.host }
        if (whiteList.contains(host)) {
            logger.d("WhiteDnsLogic", "host:$host hit cache ,last update time is $pullTime")
            if (pullTime == 0L) {
                //第一次获取，立即返回true，直接修改GSLB调用出，尝试下次请求的时候命中
                requestNetList.async()
            }
            return true
        } else if (pullTime == 0L || whiteList.isEmpty()) {
            logger.d(
                "WhiteDnsLogic", "host:$host not hit cache，local size is ${whiteList.size}" +
                    ",last update time is $pullTime and will send request "
            )
            requestNetList.async()
            return false
        } else {
            logger.d("WhiteDnsLogic", "host:$host cache not hit ,last update time is $pullTime")
            return false
        }
    }

    /**
     * Expired once 604800000 ms (seven days) have passed since the last pull; with no recorded
     * pull the time is 0, so it is always expired.
     */
    @Synchronized
    fun isWhiteDomainDataExpire(): Boolean = timeMillis() - deviceResource.spConfig.getLong(KEY_DN_LIST_PULL_TIME, 0) >= 604800000L


    /**
     * Returns true only if this call won the request flag and the server gave a non-empty list; a
     * null client or an empty list gives false.
     */
    fun refreshWhiteList(): Boolean {
        if (isRequestFlying.compareAndSet(false, true)) {
            logger.d("WhiteDnsLogic", "resend white list request.")
            val success = dnsServiceClient?.call(whiteRequest)
                    ?.let { list ->
                        logger.d("WhiteDnsLogic", "refresh white list from net ,size is ${list.size},update time ${dateWithFormat()}")
                        if (list.isNotEmpty()) {
                            databaseHelper.updateWhiteDomainList(list)
                            updateExpireTime()
                            cache.memory().put(WHITE_DOMAIN_IN_CACHE_KEY, list)
                            list.map {
                                it.host
                            }.let {
                                GlobalDnsEventDispatcher.notifyWhiteListChange(it)
                            }
                            //清空已缓存的IP
                            list.forEach { domainWhiteEntity ->
                                val carrierName = deviceResource.deviceInfo.carrierName
                                // Builds the same key the IP cache is stored under, using the
                                // device's current carrier.
                                val cacheKey = createCacheKey(
                                    domainWhiteEntity.host,
                                    carrierName
                                )
                                // Only entries held in memory for this carrier are touched; the
                                // database is not changed here.
                                DnsIPServiceLogic.getCacheInstance(deviceResource.ioExecutor)
                                    .memory()[cacheKey]?.forEach {
                                        it.latelyIp = null
                                    }
                            }
                            true
                        } else {
                            false
                        }
                    }
            isRequestFlying.set(false)
            return success == true
        }
        return false
    }

    /**
     * For host "a.com", carrier "cm" and a blank aug the key is "a.comcm" followed by
     * ANONYMOUS_AUG; a null carrier is concatenated as "null".
     */
    fun createCacheKey(host: String, carrier: String?): String {
        val aug = dnsConfig.aug()
        return host + carrier + if (aug.isBlank()) DnsCombineLogic.ANONYMOUS_AUG else aug
    }

    /**
     * Adds the host to the database and appends it to the memory list without changing the pull
     * time; a host already listed is appended again in memory.
     */
    fun saveInWhiteList(host: String) {
        databaseHelper.addWhiteList(listOf(DomainWhiteEntity(host)))
        val memory = cache.memory()
        val list = memory[WHITE_DOMAIN_IN_CACHE_KEY].toMutableList()
        list.add(DomainWhiteEntity(host))
        memory.put(WHITE_DOMAIN_IN_CACHE_KEY, list)
    }

    /**
     * Reads the database list and stores it under the same memory key that the network pull uses.
     */
    private val databaseLoader by lazy {
        cache
                .database {
                    databaseHelper.getWhiteDomainList()
                }
                .saveInMem(WHITE_DOMAIN_IN_CACHE_KEY)
    }

    /**
     * Returns the server list, or an empty list if the client is null, the call gives nothing or
     * another request is running; only a non-empty list is written to the database and updates the
     * pull time.
     */
    private val requestNetList by lazy {
        cache.http {
            if (isRequestFlying.compareAndSet(false, true)) {
                logger.v("WhiteDnsLogic", "send white list request.")
                val list = dnsServiceClient?.call(whiteRequest)
                        ?.apply {
                            if (isNotEmpty()) {
                                databaseHelper.updateWhiteDomainList(this)
                                updateExpireTime()
                                logger.d("WhiteDnsLogic", "get white list from net ,size is ${this.size},update time ${dateWithFormat()}")
                            }
                        } ?: listOf()
                isRequestFlying.set(false)
                list
            } else {
                logger.v("WhiteDnsLogic", "has already request white ..")
                listOf()
            }
        }
                .expireIf { isWhiteDomainDataExpire() }
                .saveInMem(WHITE_DOMAIN_IN_CACHE_KEY)
    }


    /**
     * Stores the current time as the pull time; synchronized on the instance together with
     * isWhiteDomainDataExpire.
     */
    @Synchronized
    internal fun updateExpireTime() {
        deviceResource.spConfig.edit().putLong(KEY_DN_LIST_PULL_TIME, timeMillis()).apply()
    }

    companion object {
        const val KEY_DN_LIST_PULL_TIME = "dn_list_pull_time"
        const val TAG = "WhiteDnsLogic"
        const val WHITE_DOMAIN_IN_CACHE_KEY = "white_domain_cache_key"

        @Volatile
        private var SINGLE_CACHE: HeyUnionCache<DomainWhiteEntity>? = null
        /**
         * Double-checked locking on the class object with a volatile field ensures one cache per
         * process; later executor arguments are ignored.
         */
        fun getCacheInstance(executor: ExecutorService): HeyUnionCache<DomainWhiteEntity> {
            if (SINGLE_CACHE == null) {
                synchronized(DomainWhiteLogic::class.java) {
                    if (SINGLE_CACHE == null) {
                        SINGLE_CACHE = HeyUnionCache.instance(executor)
                    }
                }
            }
            return SINGLE_CACHE!!
        }
    }
}
