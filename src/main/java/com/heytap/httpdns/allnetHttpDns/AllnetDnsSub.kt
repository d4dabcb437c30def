/*
 * Resolves one fixed host to addresses through an external HTTP DNS server and caches them in
 * memory and in the database, keyed by the host joined with the device's carrier name.
 * getDnsListLocked counts active callers under COUNT_LOCK and runs lookups one at a time under the
 * instance lock. getDnsListImpl loads the database once, returns a non-empty memory entry if there
 * is one, and otherwise calls the server at most once per minute. getRequest builds the signed
 * request, and parseData turns the JSON body into an ExtDnsResult. Non-empty server answers are
 * stored in mMap, and the database write runs on ioExecutor.
 */
package com.heytap.httpdns.allnetHttpDns

import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.IUrlParse
import com.heytap.common.util.calcMD5
import com.heytap.common.util.default
import com.heytap.common.util.timeMillis
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerHostGet
import com.heytap.httpdns.serverHost.DnsServerRequest
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import org.json.JSONObject
import java.util.Collections

/**
 * 这是一个独立的类，用来获取特定host的httpdns结果地址
 */
class AllnetDnsSub(
    private val host: String,
    private val env: EnvironmentVariant,
    private val deviceResource: DeviceResource,
    private val database: HttpDnsDao
) {
    /**
     * Set on the first lookup so the database is read only once; release() leaves it true, so
     * later lookups start from an empty map and go to the server.
     */
    private var mInited = false
    /**
     * Time of the last server call, whatever its result; starting at 0 lets the first call through
     * the one-minute gap.
     */
    private var mLastReqTime: Long = 0
    /**
     * Number of callers inside getDnsListLocked, including those still waiting for the instance
     * lock.
     */
    private var mWorkCount = 0
    private val COUNT_LOCK = Any()
    /**
     * Keys are host + carrierName, such as "a.com" followed by the carrier text; values are the
     * cached addresses.
     */
    private val mMap = mutableMapOf<String, MutableList<IpInfo>>()
    private val logger by lazy { deviceResource.logger }
    private val ioExecutor by lazy { deviceResource.ioExecutor }
    private val deviceInfo by lazy { deviceResource.deviceInfo }
    private val httpUrl by lazy { HeyCenter.getService(IUrlParse::class.java) }
    private val requestClient by lazy {
        DnsServerClient(
            env,
            logger,
            host = DnsServerHostGet.extDnsServerHost(env),
            deviceResource = deviceResource
        )
    }

    /**
     * Uses only COUNT_LOCK, so it answers at once even while a slow server lookup holds the
     * instance lock.
     */
    fun isWorking(): Boolean {
        synchronized(COUNT_LOCK) {
            return mWorkCount > 0
        }
    }

    fun release() {
        mMap.clear()
    }

    /**
     * The count rises before the instance lock is taken and falls in finally, so an exception from
     * the lookup still restores it.
     */
    fun getDnsListLocked(url: String, onlyCache: Boolean, appId: String, appSecret: String): List<IpInfo>? {
        synchronized(COUNT_LOCK) {
            mWorkCount++
        }

        try {
            synchronized(this) {
                logger.d(TAG, "getDnsListImpl. start lookup url:$url, onlyCache:$onlyCache")
                val resultList = getDnsListImpl(url, onlyCache, appId, appSecret)
                logger.d(TAG, "getDnsListImpl. lookup over. url:$url, onlyCache:$onlyCache")
                return resultList
            }
        } finally {
            synchronized(COUNT_LOCK) {
                mWorkCount--
            }
        }
    }

    // return null when no result is available
    private fun getDnsListImpl(url: String, onlyCache: Boolean, appId: String, appSecret: String): List<IpInfo>? {
        var carrierName = deviceInfo.carrierName

        // load db cache
        if (!mInited) {
            mInited = true
            // Every stored row of the allnet type is loaded, but only the host + carrier key below
            // is read.
            val read = database.queryIpInfoByType(DnsType.TYPE_HTTP_ALLNET)
            mMap.putAll(read)
            logger.d(TAG, "getDnsListImpl. read from db to cache. host:$host,$read,carrier:$carrierName")
        }
        // A copy is returned, so callers cannot change the cached list.
        val ramCache = mMap[host + carrierName]?.toMutableList()
        if (ramCache?.isNotEmpty() == true) {
            logger.d(TAG, "getDnsListImpl. got ram cache for host:$host, carrier:$carrierName")
            return ramCache
        }

        if (onlyCache) {
            logger.d(TAG, "getDnsListImpl. return for only cache. host:$host, carrier:$carrierName")
            return null
        }

        // gap 1 minute between http requests
        if (timeMillis() - mLastReqTime < 60_000) {
            logger.d(TAG, "getDnsListImpl. return for req gap less than 60_000 ms. host:$host, carrier:$carrierName")
            return null
        }

        // request from server
        logger.d(TAG, "getDnsListImpl. request from server. host:$host, carrier:$carrierName")
        val result = requestClient.call(getRequest(url, host, appId, appSecret))
        // Stamped after the call returns, so the gap is measured from the end of the last request.
        mLastReqTime = timeMillis()
        if (result?.isNotEmpty() == true) {
            logger.d(TAG, "getDnsListImpl. store to ram. host:$host, carrier:$carrierName")
            // An existing (empty) entry is refilled in place; otherwise a new entry is stored.
            mMap[host + carrierName]?.apply {
                clear()
                addAll(result)
            } ?: run {
                mMap[host + carrierName] = result.toMutableList()
            }
            logger.d(TAG, "getDnsListImpl. store to db. host:$host, carrier:$carrierName")
            // The database write runs off the caller's thread and does not delay the return.
            ioExecutor.execute {
                database.insertOrReplaceIpInfo(result)
            }
        }
        // A non-null empty result comes back as an empty list, not null.
        return result?.let { Collections.unmodifiableList(it) }
    }

    private fun getRequest(url: String, host: String, appId: String, appSecret: String): DnsServerRequest<List<IpInfo>> {
        var uri = httpUrl?.parse(url)?.run {
            val portPostfix = when {
                scheme == "http" && port == 80 -> ""
                scheme == "https" && port == 443 -> ""
                else -> ":$port"
            }
            "$scheme://$host$portPostfix"
        }.default()
        val ts = timeMillis().toString()
        // The sign is the MD5 of these four pairs in this fixed order, and it uses the same ts as
        // the "ts" parameter, so both must come from this one timestamp.
        val sign = calcMD5("appId=$appId&appSecret=$appSecret&dn=$host&ts=$ts")
        val request = DnsServerRequest(
            ServerConstants.ExtDnsPath.HTTPDNS_GET,
            false,
            retry = true
        )
            .check { list ->
                // 结果非空才算有效
                list?.isNotEmpty() == true
            }
            .parse { response ->
                if (response?.success == true) {
                    // Any failure, whether an unsuccessful response or a ret other than 200,
                    // becomes an empty list, which the check above treats as invalid.
                    val result = parseData(host, response.bodyText)
                    if (result.success()) {
                        result.list
                    } else {
                        emptyList()
                    }
                } else {
                    emptyList()
                }
            }
        request.param("dn", host)
        request.param("ts", ts)
        request.param("appId", appId)
        request.param("sign", sign)
        request.param("uri", uri)
        //指定响应返回值格式为json
        request.param("f", "json")
        return request
    }

    /**
     * A missing ret, version or ttl key, or a ttl of zero or less, throws inside the try and
     * yields ret -1.
     */
    private fun parseData(host: String, data: String?): ExtDnsResult {
        val result = ExtDnsResult()
        if (data.isNullOrEmpty()) {
            result.msg = "empty body"
            return result
        }
        try {
            val json = JSONObject(data)
            result.ret = json.getInt(KEY_RET)
            result.version = json.getInt(KEY_VERSION)
            if (json.has(KEY_ERRMSG)) {
                result.msg = json.getString(KEY_ERRMSG)
            }
            if (!json.has(KEY_RESULT)) {
                return result
            }
            val jsonObject = json.getJSONObject(KEY_RESULT)
            val ttl: Int = jsonObject.getInt(KEY_TTL)
            require(ttl > 0) { "Error: ttl <= 0" }
            var ips: String? = null
            if (jsonObject.has(KEY_IP)) {
                ips = jsonObject.getString(KEY_IP)
            }
            if (ips?.isNotEmpty() == true) {
                val ipArray = ips.split(",").let {
                    var listExcludingTail = emptyList<String>()
                    for (index in it.indices.reversed()) {
                        if (it[index].isNotEmpty()) {
                            listExcludingTail = it.subList(0, index + 1)
                            break
                        }
                    }
                    listExcludingTail
                }.toTypedArray()

                if (host.isNotEmpty()) {
                    for (ip in ipArray) {
                        // The carrier is read again here, so it may differ from the one captured
                        // when the lookup began.
                        val ipInfo = IpInfo(host, DnsType.TYPE_HTTP_ALLNET.value(), ttl, deviceInfo.carrierName, ip)
                        // Empty items and entries that IpInfo reports as expired are left out.
                        if (ip.isNotEmpty() && !ipInfo.isExpire) {
                            result.list.add(ipInfo)
                        }
                    }
                }
            }

            // The optional flags keep their false defaults when absent.
            if (jsonObject.has(KEY_WHITE)) {
                result.white = jsonObject.getBoolean(KEY_WHITE)
            }
            if (jsonObject.has(KEY_BLACK)) {
                result.black = jsonObject.getBoolean(KEY_BLACK)
            }
            if (jsonObject.has(KEY_EC_FILTER)) {
                result.ecFilter = jsonObject.getBoolean(KEY_EC_FILTER)
            }
        } catch (t: Throwable) {
            // An exception after the list was filled still sets ret to -1, so success() is false
            // and the request's parse step discards the list.
            result.ret = -1
            result.msg = t.message
            logger.e(TAG, "parse ext dns data $result")
        }
        return result
    }


    /**
     * Holds one parsed response; ret starts at -1, so a result that was never filled in counts as
     * failed.
     */
    private data class ExtDnsResult(
        var ret: Int = -1,
        var msg: String? = null,
        var version: Int = 0,
        val list: MutableList<IpInfo> = mutableListOf(),
        var white: Boolean = false,
        var black: Boolean = false,
        var ecFilter: Boolean = false
    ) {
        /**
         * Only a ret of exactly 200 counts as success.
         */
        internal fun success(): Boolean {
            return ret == 200
        }
    }

    /**
     * The JSON key names read by parseData, plus the log tag.
     */
    companion object {
        internal val TAG = "AllnetDnsSub"
        private val KEY_RET = "ret"
        private val KEY_ERRMSG = "errmsg"
        private val KEY_VERSION = "version"
        private val KEY_RESULT = "result"
        private val KEY_IP = "ip"
        private val KEY_TTL = "ttl"
        private val KEY_WHITE = "white"
        private val KEY_BLACK = "black"
        private val KEY_EC_FILTER = "ecFilter"
    }
}
