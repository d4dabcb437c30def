/*
 * Resolves host names to IP lists through one process-wide instance that hands each host to an
 * AllnetDnsSub, and reports connection results to callbacks on an I/O executor. The companion
 * object holds that instance together with a static region, a global switch and a global callback.
 * Its getDnsList, reportAllnetDnsResult and maxRetry forward to the instance and do nothing useful
 * until init has built it. A lookup first filters out unsupported regions, empty hosts, a disabled
 * switch and literal IPs, then binds each returned IpInfo to an InetAddress before handing the
 * list back.
 */
package com.heytap.httpdns.allnetHttpDns

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.util.default
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isValidIP
import com.heytap.common.util.isValidIpv6
import com.heytap.common.util.textToByteV4
import com.heytap.httpdns.ConnectResult
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import okhttp3.httpdns.IpInfo

/**
 * 全网 httpdns 解析
 */
class AllnetHttpDnsLogic(val envVariant: EnvironmentVariant,
                         val httpDnsDao: HttpDnsDao,
                         val deviceResource: DeviceResource,
                         val allnetDnsConfig: AllnetDnsConfig
    ) {

    private val mAppContext: Context by lazy { deviceResource.context.applicationContext }
    private val logger: Logger by lazy { deviceResource.logger }
    private val threadExecutor: ExecutorService by lazy { deviceResource.ioExecutor }
    /**
     * One sub per host; a sub leaves the map as soon as it reports it is no longer working, so the
     * next lookup for that host builds a new one.
     */
    private val subMap = ConcurrentHashMap<String, AllnetDnsSub>()
    /**
     * Fixed at construction from the environment's region; it gates lookups, reporting and the
     * retry count, while the static regionForExtDns only gates the two static setters.
     */
    private val isExtDnsSupport: Boolean

    companion object {
        private val TAG = "AllnetHttpDnsLogic"

        /**
         * Built once by init under a lock on the class; later init calls return it unchanged,
         * whatever arguments they pass.
         */
        private var sSimpleInstance: AllnetHttpDnsLogic? = null

        /* 是否支持外部 dns，目前只有 CN 支持*/
        private fun isSupport(): Boolean {
            // Compared ignoring case, so "cn" also passes; until setRegion or init stores such a
            // region, setGlobalEnabled and setGlobalCallback do nothing.
            return regionForExtDns.equals("CN", true)
        }

        private var regionForExtDns = ""

        /**
         * [region] 填 CN 表示支持
         */
        fun setRegion(region : String) {
            // Changing the region here after init affects only the static setters, not the
            // existing instance's isExtDnsSupport.
            regionForExtDns = region;
        }

        /**
         * 全网 httpdns 初始化
         */
        fun init(context: Context?,
                 region: String,
                 appId: String,
                 appSecret: String,
                 executor: ExecutorService,
                 deviceResource: DeviceResource): AllnetHttpDnsLogic? {
            // A null context returns null even when an instance already exists.
            if (context == null) {
                return null
            }
            if (sSimpleInstance == null) {
                synchronized(AllnetHttpDnsLogic::class.java) {
                    if (sSimpleInstance == null) {
                        // The region given to the first init also becomes the one checked by
                        // setGlobalEnabled and setGlobalCallback, which ignore their argument
                        // unless it is "CN" in any case.
                        regionForExtDns = region;
                        // The region is upper-cased for EnvironmentVariant but stored unchanged in
                        // AllnetDnsConfig; if the constructor throws for a missing appId or
                        // appSecret, the instance stays null while regionForExtDns keeps the new
                        // value.
                        sSimpleInstance = AllnetHttpDnsLogic(
                                EnvironmentVariant(ApiEnv.RELEASE, region.toUpperCase()),
                                HttpDnsDao.getDataBase(context),
                                deviceResource,
                                AllnetDnsConfig(true, region, appId, appSecret))
                    }
                }
            }
            return sSimpleInstance
        }

        fun getDnsList(host: String, url: String, onlyCache: Boolean): List<IpInfo>? {
            return sSimpleInstance?.getDnsList(host, url, onlyCache)
        }

        fun reportAllnetDnsResult(privateCallback: AllnetHttpDnsCallback?, url: String,
                                  ip: String, result: ConnectResult
        ) {
            sSimpleInstance?.reportAllnetDnsResult(privateCallback, url, ip, result)
        }

        fun maxRetry(): Int {
            return sSimpleInstance?.maxRetryTimes.default()
        }

        /** 为 true 表示 httpdns 正常; false 表示 httpdns 不正常 */
        private var globalEnabled = true

        /** 全局开关 */
        fun setGlobalEnabled(enabled: Boolean) {
            if (!isSupport()) {
                return
            }
            globalEnabled = enabled
        }

        /**
         * 上报运行结果
         */
        private var globalCallback: AllnetHttpDnsCallback? = null

        fun setGlobalCallback(callback: AllnetHttpDnsCallback) {
            if (!isSupport()) {
                return
            }
            globalCallback = callback
        }

        fun forbidHttpdns(context: Context, host: String, port: Int?,
                          url: String): Boolean {
            // Without a global callback nothing is forbidden.
            return globalCallback?.forbidHttpdns(context, host, port, url) ?: false
        }
    }

    init {
        // A null appId counts as empty through the elvis default, so both null and "" are
        // rejected.
        if (allnetDnsConfig.appId?.isEmpty() ?: true) {
            throw IllegalArgumentException("appId cannot be null")
        } else if (allnetDnsConfig.appSecret?.isEmpty() ?: true) {
            throw IllegalArgumentException("appSecret cannot be null")
        }

        logger.d(TAG, "init. appId:${allnetDnsConfig.appId}")

        isExtDnsSupport = envVariant.isRegionCN()
    }

    /**
     * Each filter returns null, so callers cannot tell an unsupported region from a disabled
     * switch or a host that is already an IP.
     */
    private fun getDnsList(host: String, url: String, onlyCache: Boolean): List<IpInfo>? {
        if (!isExtDnsSupport) {
            return null
        }

        if (host.isEmpty()) {
            logger.v(TAG, "ignore empty host. url:$url")
            return null
        }

        if (!globalEnabled) {
            logger.d(TAG, "allnet global disabled. ignore host:$host")
            return null
        }

        // 判断是否为 IP 地址
        if (isValidIP(host)) {
            logger.v(TAG, "ignore ip. host($host)")
            return null
        }

        //TODO: 现在是同步. 可以在这增加异步
        val list = getDnsListInner(host, url, onlyCache)

        //关联 sock 后才能使用
        list?.forEach {
            // Fills inetAddress fields in place on the same objects that are returned.
            createAddressSocket(it)
        }

        // A null list gives a null size, which default() turns into a value compared with zero, so
        // null and empty lists both skip the log.
        if (list?.size.default() > 0) {
            logger.i(TAG, "lookup ext dns $list")
        }
        return list
    }

    private fun getDnsListInner(host: String, url: String, onlyCache: Boolean): List<IpInfo>? {
        // Checked again because the switch is static and may be turned off by another thread after
        // getDnsList's check.
        if (!globalEnabled) {
            return null
        }

        // putIfAbsent keeps the sub another thread stored first, so no sub is replaced.
        var sub: AllnetDnsSub? = subMap[host]
        if (sub != null) {
            logger.d(TAG, "get exist sub($host)")
        } else {
            sub = AllnetDnsSub(host, envVariant, deviceResource, httpDnsDao)
            sub = subMap.putIfAbsent(host, sub) ?: sub
            logger.d(TAG, "create sub($host)")
        }

        // Never null here, since the branch above assigns either the stored sub or the new one.
        val list = sub!!.getDnsListLocked(url, onlyCache, allnetDnsConfig.appId, allnetDnsConfig.appSecret)

        if (!sub.isWorking()) {
            sub.release()
            // The two-argument remove deletes the entry only if it still maps to this sub, so a
            // sub another thread has since stored for the host is kept.
            subMap.remove(host, sub)

            logger.d(TAG, "sub ($host) cache release")
        } else {
            logger.d(TAG, "sub($host) still in the cache")
        }

        return list
    }

    private fun reportAllnetDnsResult(privateCallback: AllnetHttpDnsCallback?, url: String,
                                      ip: String, connectResult: ConnectResult
    ) {
        if (!isExtDnsSupport) {
            return
        }

        // Results without a URL are dropped before any callback is scheduled.
        if (url.isEmpty()) {
            return
        }

        reportExtDnsResultInner(privateCallback, url, ip, connectResult)
    }

    private val maxRetryTimes: Int
        get() {
            if (!isExtDnsSupport) {
                return 0
            }

            // One retry while the switch is on in a CN environment, otherwise none.
            return if (globalEnabled) 1 else 0
        }

    private fun reportExtDnsResultInner(privateCallback: AllnetHttpDnsCallback?,
                                        url: String, ip: String,
                                        connectResult: ConnectResult) {
        // Both callbacks run on the executor with the same arguments; a null message is passed
        // through default().
        threadExecutor.execute {
            privateCallback?.onAllnetHttpDnsStat(mAppContext, url, ip, connectResult.socketSucc,
                    connectResult.tlsSucc, connectResult.msg.default())

            //callback TODO: 要不要有统一开关呢，还是这么永远都给?
            globalCallback?.onAllnetHttpDnsStat(mAppContext, url, ip, connectResult.socketSucc,
                    connectResult.tlsSucc, connectResult.msg.default())
        }
    }

    private fun createAddressSocket(ipInfo: IpInfo) {
        try {
            if (isIpv4(ipInfo.ip)) {
                // Building the address from the host name and the four parsed bytes avoids a DNS
                // query and keeps the host name on the InetAddress.
                val inetAddress = InetAddress.getByAddress(ipInfo.host, textToByteV4(ipInfo.ip))
                ipInfo.inetAddress = inetAddress
                ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
            } else if (isValidIpv6(ipInfo.ip)) {
                // Given an IPv6 literal, getByName parses it without a lookup.
                val inetAddress = InetAddress.getByName(ipInfo.ip)
                ipInfo.inetAddress = inetAddress
                ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
            }
        } catch (e: UnknownHostException) {
            // The IpInfo keeps its previous address fields; strings that are neither IPv4 nor
            // valid IPv6 also leave them untouched.
            logger.e(TAG, "create inetAddress fail ${ipInfo.ip}")
        }
    }
}
