/*
 * Resolves a host to a domain unit set plus a list of IP entries by combining local caches with a
 * combined server request. combineLookup reads the cached unit set, and dnsIpServiceProceed picks
 * IP entries from the cached AddressInfo and returns a state that says whether a blocking or
 * background refresh is needed. A refresh goes through refreshForResult, which lets only one
 * refresh per host-and-carrier key run at a time. It calls combineRequest to fetch and parse the
 * server body, then handleDnUnit and handleIpList write the results to the memory caches and the
 * database and notify IP-list listeners. AddressInfo objects taken from the cache are changed in
 * place, so these updates are visible to every holder of the cached object.
 */
package com.heytap.httpdns.dns

import com.heytap.common.bean.DnsType
import com.heytap.common.util.MathUtils
import com.heytap.common.util.default
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isValidIP
import com.heytap.common.util.isValidIpv6
import com.heytap.common.util.randomWeight
import com.heytap.common.util.textToByteV4
import com.heytap.common.util.timeMillis
import com.heytap.httpdns.GlobalDnsEventDispatcher
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerRequest
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.httpdns.IpInfo

/**
 * With a null dnsServiceClient, combineRequest returns null, so every refresh yields no result and
 * sync refreshes report false.
 */
class DnsCombineLogic(
        val dnsEnv: EnvironmentVariant,
        val dnsConfig: HttpDnsConfig,
        val deviceResource: DeviceResource,
        val databaseHelper: HttpDnsDao,
        val dnsServiceClient: DnsServerClient?,
        val statHelper: HttpStatHelper?
) {

    companion object {
        /**
         * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes; match skips entries that failed
         * within this window.
         */
        private const val MAX_FAIL_TIME: Long = 1000 * 60 * 30L
        private const val TAG = "DnsUnionLogic"

        const val ANONYMOUS_AUG = "-1"

        /**
         * 该次解析不需要刷新数据
         */
        private const val STATE_DEFAULT = 0

        /**
         * 该次解析需要刷新数据且要阻塞等待刷新的结果
         */
        private const val STATE_SYNC = 1

        /**
         * 该次解析需要刷新数据但不需要等待结果,直接从缓存返回
         */
        private const val STATE_ASYNC = 2
    }

    /**
     * Both helpers share databaseHelper with this class, and their memory caches are read and
     * overwritten directly by the methods below.
     */
    val dnUnitLogic = DomainUnitLogic(dnsConfig, deviceResource, databaseHelper, statHelper)
    val dnsIPServiceLogic = DnsIPServiceLogic(dnsConfig, deviceResource, databaseHelper)

    private val logger by lazy {
        deviceResource.logger
    }

    /**
     * Holds the cache keys (host plus carrier) whose refresh is currently running; add returns
     * false for a key already present, so a concurrent second refresh returns null at once instead
     * of waiting.
     */
    private val flyingRequest = ConcurrentSkipListSet<String>()

    /**
     * An entry is usable when it has not failed in the last 30 minutes, its port is equal, and its
     * carrier equals the given one ignoring case (null goes through default()). The unit set also
     * has to fit: an empty requested set or a blank entry set matches anything, e.g. requested "a"
     * against an entry with null dnUnitSet matches.
     */
    private fun match(ipInfo: IpInfo, port: Int, unitSet: String?, carrier: String?): Boolean {
        return !ipInfo.isFailedRecently(MAX_FAIL_TIME)
                && port == ipInfo.port
                && ipInfo.carrier.equals(carrier.default(), true)
                && (unitSet.isNullOrEmpty() || ipInfo.dnUnitSet.isNullOrBlank() || ipInfo.dnUnitSet!!.equals(unitSet, true))
    }

    /**
     * Same port, carrier and unit-set tests as match, but it compares the exact IP instead of
     * failure recency, so it finds an existing entry for one IP and port.
     */
    private fun matchFail(ipInfo: IpInfo, ip: String?, port: Int, unitSet: String?, carrier: String?): Boolean {
        return ip == ipInfo.ip
                && port == ipInfo.port
                && ipInfo.carrier.equals(carrier.default(), true)
                && (unitSet.isNullOrEmpty() || ipInfo.dnUnitSet.isNullOrBlank() || ipInfo.dnUnitSet!!.equals(unitSet, true))
    }

    /**
     * Fills the entry's InetAddress fields. Literal IPv4 and IPv6 only fill fields that are still
     * null and fall through to return false. Only a name that resolves to at least one address
     * returns true, and that also makes the list overload stop.
     */
    private fun createAddressSocket(ipInfo: IpInfo): Boolean {
        try {
            if (ipInfo.ip.isIpv4()) {
                // getByAddress attaches the host name to the raw IPv4 bytes without any DNS
                // lookup.
                val inetAddress = InetAddress.getByAddress(ipInfo.host, ipInfo.ip.textToByteV4())
                if (ipInfo.inetAddress == null) ipInfo.inetAddress = inetAddress
                if (ipInfo.inetAddressList == null) ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
            } else if (ipInfo.ip.isValidIpv6()) {
                val inetAddress = InetAddress.getByName(ipInfo.ip)
                if (ipInfo.inetAddress == null) ipInfo.inetAddress = inetAddress
                if (ipInfo.inetAddressList == null) ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
            } else {
                // may has cname
                InetAddress.getAllByName(ipInfo.ip)?.toList()?.also {
                    if (it.isNotEmpty()) {
                        ipInfo.inetAddress = it.first()
                        ipInfo.inetAddressList = CopyOnWriteArrayList(it)
                        return true
                    }
                }
            }
        } catch (t: UnknownHostException) {
            logger.e(TAG, "create inetAddress fail ${ipInfo.ip}")
        }
        return false
    }

    /**
     * Uses the cached AddressInfo for the host, or else a fresh HTTP-type entry with the current
     * carrier name.
     */
    private fun hostToAddressInfo(host: String): AddressInfo {
        var carrierName = deviceResource.deviceInfo.getCarrierName()
        var addressInfo = getLocalAddressInfo(host)
        if (addressInfo == null) {
            addressInfo = AddressInfo(host, DnsType.TYPE_HTTP.value(), carrierName.default())
        }
        return addressInfo
    }

    fun refreshDnUnitAndDnsList(
        host: String,
        sleep: Boolean,
        sync: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit = {}
    ): Boolean {
        return refreshDnUnitAndDnsList(hostToAddressInfo(host), sleep, sync, refreshSet, actionBefore);
    }

    /**
     * The action counts as successful only when the refresh produced a non-blank unit set and a
     * non-empty IP list. In async mode, actionBefore and the refresh both run on ioExecutor, and
     * the method returns false immediately whatever the outcome.
     */
    fun refreshDnUnitAndDnsList(
            addressInfo: AddressInfo, sleep: Boolean, sync: Boolean,
            refreshSet: Boolean, actionBefore: () -> Unit = {}
    ): Boolean {
        val action = {
            val result = refreshForResult(addressInfo, sleep, refreshSet)
            result?.first != null && result.second.isNotEmpty()
        }

        // In sync mode, actionBefore runs on the caller's thread just before the blocking request.
        if (sync) {
            actionBefore.invoke()
            return action.invoke()
        } else {
            deviceResource.ioExecutor.execute {
                actionBefore.invoke()
                action.invoke()
            }
        }
        return false
    }

    fun refreshForResult(host: String, sleep: Boolean, refreshSet: Boolean): Pair<String?, List<IpInfo>>? {
       return refreshForResult(hostToAddressInfo(host), sleep, refreshSet);
    }

    /**
     * Returns null when a refresh for the same key is already running or the server call gives
     * nothing. Otherwise it returns the unit set (null when blank) and the stored IP list.
     */
    fun refreshForResult(addressInfo: AddressInfo, sleep: Boolean, refreshSet: Boolean): Pair<String?, List<IpInfo>>? {
        var finalResult: Pair<String?, List<IpInfo>>? = null
        // The key is captured before the request, so it is this key that gets removed even if
        // combineRequest later changes addressInfo.carrier from the response header.
        val host = dnsIPServiceLogic.createCacheKey(addressInfo.host, addressInfo.carrier)
        if (flyingRequest.add(host)) {
            try {
                val requestResult = combineRequest(addressInfo, sleep, refreshSet)
                if (requestResult != null) {
                    val unitSet = handleDnUnit(addressInfo, requestResult.first)
                    val ipList = handleIpList(host, addressInfo, requestResult.second)
                    finalResult = Pair(unitSet, ipList)
                }
            } finally {
                // removed even if the request or the updates throw, so later refreshes still run
                flyingRequest.remove(host)
            }
        }

        return finalResult
    }

    /**
     * A null entity leaves caches and database untouched and yields null. Otherwise the memory
     * entry is dropped and re-added only for a non-blank set. In the database, a blank set clears
     * the host's set for the current aug and a non-blank one is written.
     */
    private fun handleDnUnit(addressInfo: AddressInfo, domainUnitEntity: DomainUnitEntity?): String? {
        if (domainUnitEntity != null) {
            val hostCacheKey = dnUnitLogic.createCacheKey(addressInfo.host)
            val hostCache = dnUnitLogic.cache.memory()
            hostCache.remove(hostCacheKey)
            if (!domainUnitEntity.dnUnitSet.isNullOrBlank()) {
                hostCache.put(hostCacheKey, listOf(domainUnitEntity))
            }
            if (domainUnitEntity.dnUnitSet.isNullOrBlank()) {
                databaseHelper.clearDnUnitSet(addressInfo.host, dnsConfig.aug())
            } else {
                databaseHelper.updateDnUnitSet(domainUnitEntity)
            }
        }
        return if (domainUnitEntity?.dnUnitSet.isNullOrBlank()) null else domainUnitEntity!!.dnUnitSet
    }

    /**
     * An empty response list changes nothing and is returned as is. Otherwise the response
     * replaces the AddressInfo's list, and latelyIp is reset so the next lookup chooses again. The
     * memory cache and database are updated, and listeners are told so they can evict connections.
     */
    private fun handleIpList(host: String, addressInfo: AddressInfo, ipList: List<IpInfo>): List<IpInfo> {
        if (ipList.isNotEmpty()) {
            val failInfoList = mutableListOf<IpInfo>()
            val hostCache = dnsIPServiceLogic.cache.memory()
            val hostCacheValue = hostCache.get(host).firstOrNull<AddressInfo>()
            // Cached entries that failed recently and whose IP is in the response keep their
            // failure record but take the new expire and weight. They are appended after the fresh
            // entries, so one IP can appear twice: once fresh and once marked failed.
            hostCacheValue?.ipList?.forEach {
                if (it.isFailedRecently()) {
                    for (responseIp in ipList) {
                        if (responseIp.ip == it.ip) {
                            it.expire = responseIp.expire
                            it.weight = responseIp.weight
                            failInfoList.add(it)
                        }
                    }
                }
            }
            val tempList = ipList.toMutableList()
            tempList.addAll(failInfoList)

            addressInfo.ipList.clear()
            addressInfo.ipList.addAll(tempList)
            addressInfo.latelyIp = null
            hostCache.put(host, listOf(addressInfo))
            databaseHelper.updateAddressInfos(addressInfo)
            logger.d(TAG, """notify ${addressInfo.host} ip list change to client for evict the connection """)
            // Listeners get only the IPs from the response, not the failed entries carried over.
            val ips = ipList.map { it.ip }
            GlobalDnsEventDispatcher.notifyIPListChange(addressInfo.host, ips)
            return addressInfo.ipList
        }
        return ipList
    }

    /**
     * Both report helpers send the same region, adg and aug fields and differ only in the success
     * flag; nothing is sent when statHelper is null.
     */
    private fun reportDnUnitFail(event: String, host: String, msg: String?) {
        statHelper?.reportHttpDns(
                false, event, host, dnsEnv.getRegion(),
                deviceResource.deviceInfo.adg(), dnsConfig.aug(), msg)
    }

    private fun reportDnUnitSuccess(event: String, host: String, msg: String?) {
        statHelper?.reportHttpDns(
                true, event, host, dnsEnv.getRegion(),
                deviceResource.deviceInfo.adg(), dnsConfig.aug(), msg)
    }

    /**
     * Builds the combined set-and-IP request. Its check accepts only results with a unit entity
     * and a non-empty IP list, and the parse step turns the body into that pair. sleep adds a
     * one-second delay, which combineLookup uses for background refreshes.
     */
    private fun combineRequest(
        addressInfo: AddressInfo,
        sleep: Boolean,
        refreshSet: Boolean
    ): Pair<DomainUnitEntity?, List<IpInfo>>? {
        var carrierName = deviceResource.deviceInfo.getCarrierName()
        if (sleep) {
            Thread.sleep(1000 * 1)
        }
        val host = addressInfo.host
        val path = ServerConstants.HttpDnsPath.GET_SET_AND_IP
        val request = DnsServerRequest<Pair<DomainUnitEntity?, List<IpInfo>>>(path, true)
        request.check { it?.first != null && !it.second.isNullOrEmpty() }
        val result = request.parse { response ->
                    val cKey = response?.header?.get("TAP-GSLB-KEY")
                    // On wifi, a non-empty TAP-GSLB-KEY header replaces the carrier for the parsed
                    // IP entries and also overwrites addressInfo.carrier.
                    if (carrierName.equals("wifi")) {
                        if (!cKey.isNullOrEmpty()) {
                            carrierName = cKey!!
                            addressInfo.carrier = cKey
                        }
                    }

                    if (response?.getSuccess() == true) {
                        reportDnUnitSuccess(path, addressInfo.host, response.getMsg())
                    } else {
                        reportDnUnitFail(path, addressInfo.host, response?.getMsg())
                    }

                    val lines = response?.getBodyText()?.lines()
                    if (lines != null) {
                        if (lines.filter(String::isNotBlank).isEmpty()) {
                            logger.d(TAG, "body is empty")
                        } else {
                            val dnUnit = parseDnUnit(addressInfo.host, lines[0])
                            val ipPart = lines.filterIndexed { index, _ -> index > 0 }
                                    .mapNotNull { parseIpInfo(host, carrierName.default(), it, dnUnit.dnUnitSet) }
                            val ipList = mutableListOf<IpInfo>().also {
                                ipPart.forEach { ipinfo ->
                                    if (!dnsConfig.isEnableDnUnitSet) {
                                        ipinfo.dnUnitSet = DomainUnitLogic.DISABLE_DN_UNITSET_VALUE
                                    }
                                    it.add(ipinfo)
                                }
                            }
                            return@parse Pair(dnUnit, ipList)
                        }
                    }
                    logger.w(TAG, "response is empty")
                    null
                }
        result.param("dn", host.default())
        result.param("region", dnsEnv.getRegion())
        result.param("adg", deviceResource.deviceInfo.adg())
        // Sends the locally known unit set, or the disable marker when none is stored.
        if (dnUnitLogic.getDnUnitLocal(host.default()).isNullOrEmpty()) {
            result.param("set", DomainUnitLogic.DISABLE_DN_UNITSET_VALUE)
        } else {
            result.param("set", dnUnitLogic.getDnUnitLocal(host.default()).toString())
        }
        result.param("refreshSet", refreshSet.toString())
        val aug = dnsConfig.aug()
        if (aug.isNotEmpty()) {
            result.param("aug", aug)
        }

        return dnsServiceClient?.call(result)
    }

    /**
     * The whole first line becomes the unit set, with expiry 0 and the current aug and adg. A
     * blank line still produces an entity, which handleDnUnit then treats as clearing.
     */
    private fun parseDnUnit(host: String, dnUnitLine: String): DomainUnitEntity {
        logger.i(TAG, "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitLine")
        return DomainUnitEntity(dnUnitLine, 0L, host, dnsConfig.aug(), deviceResource.deviceInfo.adg())
    }

    private fun parseIpInfo(host: String, carrier: String, dnsLine: String, dnUnitSet: String?): IpInfo? {
        if (dnsLine.isEmpty()) {
            logger.d(TAG, "parseIpInfo empty line.")
            return null
        }
        try {
            val ips = dnsLine.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (ips.isEmpty()) {
                return null
            }

            if (ips.size < 5) {
                if (ips[0].isEmpty()) {
                    return null
                }
                return IpInfo(host, DnsType.TYPE_HTTP.value(), 60 * 60, carrier, ips[0])
            }

            val ipInfo = IpInfo(
                    host,
                    DnsType.TYPE_HTTP.value(),
                    ips[1].toLong(),
                    carrier,
                    ips[0],
                    weight = ips[2].toInt(),
                    dnUnitSet = dnUnitSet)
            logger.d(TAG, "parseIpInfo--line:$dnsLine, info:$ipInfo")

            return ipInfo
        } catch (e: Throwable) {
            logger.e(TAG, "parseIpInfo--Exception:", e)
        }

        return null
    }

    /**
     * Returns a refresh state, the chosen entries with the pick first, and a deferred database
     * write. The write is a no-op unless expired entries were removed. A missing port is treated
     * as 80 throughout.
     */
    private fun dnsIpServiceProceed(
        dnsIndex: DnsIndex,
        dnUnitSet: String?
    ): Triple<Int, List<IpInfo>, () -> Unit> {
        var updateExpire: () -> Unit = {}
        val resultIpInfos = mutableListOf<IpInfo>()
        var carrierName = deviceResource.deviceInfo.getCarrierName()
        // This may be the cached object itself, so the list changes below alter the cache before
        // any explicit put.
        val addressInfo = getLocalAddressInfo(dnsIndex.host)
                ?: AddressInfo(dnsIndex.host, DnsType.TYPE_HTTP.value(), carrierName.default())

        // Fast path: a still-valid, unexpired latelyIp is returned alone with no refresh.
        if (addressInfo.latelyIp != null && match(addressInfo.latelyIp!!, dnsIndex.port ?: 80, dnUnitSet, carrierName)) {
            resultIpInfos.add(addressInfo.latelyIp!!)
            if (!resultIpInfos.first().isExpire && resultIpInfos.size > 0) {
                logger.d(TAG, "late Ip cache hit :$resultIpInfos")
                return Triple(STATE_DEFAULT, resultIpInfos, updateExpire)
            }
        }

        resultIpInfos.clear()
        val ipInfos = mutableListOf<IpInfo>()
        addressInfo.ipList.forEach { ipInfo ->
            if (match(ipInfo, 0, dnUnitSet, carrierName)) {
                val ipInfoTemp = IpInfo(
                        ipInfo.host,
                        ipInfo.dnsType,
                        ipInfo.ttl,
                        ipInfo.carrier,
                        ipInfo.ip,
                        dnsIndex.port ?: 80,
                        ipInfo.weight,
                        ipInfo.dnUnitSet,
                        ipInfo.failCount,
                        ipInfo.failTime,
                        ipInfo.failMsg,
                        ipInfo.expire,
                        ipInfo.inetAddress,
                        ipInfo.inetAddressList
                )
                ipInfos.add(ipInfoTemp)
                addressInfo.ipList.forEach {
                    if (matchFail(it, ipInfo.ip, dnsIndex.port ?: 80, dnUnitSet, carrierName)) {
                        ipInfos.remove(ipInfoTemp)
                    }
                }
            }
        }
        // New port-specific copies are persisted and cached so later lookups find them directly.
        if (ipInfos.isNotEmpty()) {
            addressInfo.ipList.addAll(ipInfos)
            databaseHelper.updateAddressInfos(addressInfo)
            val host = dnsIPServiceLogic.createCacheKey(addressInfo.host, addressInfo.carrier)
            dnsIPServiceLogic.cache.memory().put(host, listOf(addressInfo))
        }

        // Unexpired matches are preferred, and a weighted random pick goes first. If
        // randomByWeight returns null, the first candidate is used. The remaining matches follow
        // in list order, including expired ones.
        val ipList = addressInfo.ipList.filter { match(it, dnsIndex.port ?: 80, dnUnitSet, carrierName) }
        val availableIpList = ipList.filter { !it.isExpire }
        val resultIp = if (availableIpList.isNotEmpty()) {
            MathUtils.randomByWeight(availableIpList) ?: availableIpList.first()
        } else if (ipList.isNotEmpty()) {
            MathUtils.randomByWeight(ipList) ?: ipList.first()
        } else {
            null
        }
        if (resultIp != null) {
            resultIpInfos.add(resultIp)
            ipList.forEach {
                if (resultIp != it) {
                    resultIpInfos.add(it)
                }
            }
        }
        var state = STATE_DEFAULT
        // When every match is expired, the stale list is still returned, but all expired entries
        // are removed from the list and memory cache. The database write is deferred into
        // updateExpire, which combineLookup runs on the IO thread before the background refresh.
        if (resultIpInfos.isNotEmpty() && availableIpList.isEmpty()) {
            logger.d(TAG, "all match ip expire:$ipList")
            val expireList =
                    addressInfo.ipList.filter { it.expire < timeMillis() }
            addressInfo.ipList.removeAll(expireList)
            val hostCacheKey = dnsIPServiceLogic.createCacheKey(addressInfo.host, addressInfo.carrier)
            dnsIPServiceLogic.cache.memory().put(hostCacheKey, listOf(addressInfo))
            updateExpire = {
                databaseHelper.updateAddressInfos(addressInfo)
            }
            state = STATE_ASYNC
        }

        // Entries whose addresses cannot be built are dropped. An empty list after filtering still
        // keeps the computed state rather than switching to a sync refresh.
        if (resultIpInfos.isNotEmpty()) {
            logger.d(TAG, "ip list cache hit :ip info $resultIpInfos")
            val list = filterAddress(resultIpInfos)
            if (list.isEmpty()) {
                logger.d(TAG, "cname list can not be explained")
            }
            return Triple(state, list, updateExpire)
        } else {
            logger.d(TAG, "ip list cache not hit")
            return Triple(STATE_SYNC, emptyList(), updateExpire)
        }
    }

    /**
     * Literal IPs keep their order and the non-literal names go through randomWeight and are
     * appended after them. Since literals never stop the resolution loop, every literal gets its
     * address, but names after the first one that resolves are skipped and then filtered out.
     */
    private fun filterAddress(resultAddress: List<IpInfo>): List<IpInfo> {
        if (resultAddress.isEmpty()) {
            return resultAddress
        }

        val resultIps = resultAddress.filter { it.ip.isValidIP() }.toMutableList()
        val cnames = resultAddress.filter { !it.ip.isValidIP() }.toMutableList()
        resultIps.addAll(cnames.randomWeight())

        createAddressSocket(resultIps)

        return resultIps.filter { it.inetAddressList != null && it.inetAddressList!!.isNotEmpty() }
    }

    private fun createAddressSocket(ipInfoList: List<IpInfo>?) {
        ipInfoList?.apply {
            for (item in this) {
                val success = createAddressSocket(item)
                if (success) break
            }
        }
    }

    /**
     * Looks up the unit set and IP list from the local cache, refreshing them from the server
     * synchronously or asynchronously when the cached data is missing or expired.
     */
    fun combineLookup(dnsIndex: DnsIndex): Pair<String?, List<IpInfo>>? {
        var result: Pair<String?, List<IpInfo>>? = null

        // A cached unit set lets the IP list be served from cache. Without one, a blocking refresh
        // runs first.
        val dnUnitSet = getDnUnitLocal(dnsIndex.host)
        if (dnUnitSet != null) {
            logger.i(TAG, "dns unit cache hit $this for ${dnsIndex.host}, start lookup from cache")
            val res = dnsIpServiceProceed(dnsIndex, dnUnitSet)
            var ipList = res.second
            val updateExpire = res.third
            // DEFAULT returns the cached list. SYNC blocks on a refresh (no sleep, refreshSet
            // true) and recomputes from the updated cache. ASYNC returns the stale list while a
            // background refresh sleeps one second, runs updateExpire, then requests with
            // refreshSet false. If a refresh for the key is already running, the sync path just
            // rereads whatever the cache holds.
            when (res.first) {
                STATE_DEFAULT -> {
                    // nothing to do
                }

                STATE_SYNC -> {
                    logger.d(TAG, "ip list refresh now")
                    refreshDnUnitAndDnsList(dnsIndex.host, false, true, true)
                    ipList = dnsIpServiceProceed(dnsIndex, dnUnitSet).second
                }

                STATE_ASYNC -> {
                    logger.d(TAG, "ip list async refresh")
                    refreshDnUnitAndDnsList(dnsIndex.host, true, false, false, updateExpire)
                }
            }
            result = Pair(dnUnitSet, ipList)
        } else {
            refreshDnUnitAndDnsList(dnsIndex.host, false, true, true)
            logger.i(TAG, "pull dns unit and ip list sync")
            // If the refresh still left no unit set, "" is used, which match treats as fitting any
            // entry's set, and "" is returned rather than null.
            val dnUnit = getDnUnitLocal(dnsIndex.host) ?: ""
            result = Pair(dnUnit, dnsIpServiceProceed(dnsIndex, dnUnit).second)
        }

        return result
    }

    /**
     * The remaining methods hand the call straight to the unit-set or IP-list logic objects and
     * add nothing of their own.
     */
    fun getDnUnitLocal(host: String): String? {
        return dnUnitLogic.getDnUnitLocal(host)
    }

    fun directSave(host: String, dnUnitSet: String, expiredTime: Long, type: String, sync: Boolean): Boolean {
        return dnUnitLogic.directSave(host, dnUnitSet, expiredTime, type, sync)
    }

    fun getLocalAddressInfo(host: String): AddressInfo? {
        return dnsIPServiceLogic.getLocalAddressInfo(host)
    }
}
