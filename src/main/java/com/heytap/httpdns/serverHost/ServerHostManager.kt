/*
 * Serves, caches and refreshes the list of server addresses for each preset host. Reads take
 * stored rows from HttpDnsDao through the shared HeyUnionCache, filter them by preset host and
 * carrier, and prefer fresh entries over expired ones. A list that is expired or empty starts a
 * refresh on the io executor. The refresh queries the server-list endpoint, parses one address per
 * line, and writes the results to memory and the database. It also saves a per-host next-check
 * time in shared preferences, and updatingHost allows only one refresh of a host at a time.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.CacheAsyncCallback
import com.heytap.common.HeyUnionCache
import com.heytap.common.bean.ListWithExpired
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.util.default
import com.heytap.common.util.timeMillis
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.env.WhiteHttpPolicy
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

/**
 * statHelper may be null; the report helpers then send nothing.
 */
class ServerHostManager(
        private val envariant: EnvironmentVariant,
        val dnsConfig: HttpDnsConfig,
        private val deviceResource: DeviceResource,
        private val databaseHelper: HttpDnsDao,
        val statHelper: HttpStatHelper?
) {

    /**
     * Holds the entries loaded by init, each read and each refresh, filed in memory under their
     * preset host.
     */
    val cacheLoader: HeyUnionCache<ServerHostInfo> by lazy {
        HeyUnionCache.instance()
    }

    /**
     * Holds the preset hosts that have a refresh running; refreshes run on io executor threads, so
     * the set must be concurrent.
     */
    private val updatingHost: CopyOnWriteArraySet<String> = CopyOnWriteArraySet<String>()

    private val spConfig by lazy {
        deviceResource.spConfig
    }

    private val logger by lazy {
        deviceResource.logger
    }

    private val deviceInfo by lazy {
        deviceResource.deviceInfo
    }

    /**
     * Loads every stored row in the background, groups the rows by presetHost and puts each group
     * in memory under that host.
     */
    fun init() {
        cacheLoader.database {
            databaseHelper.queryServerHostList() ?: emptyList()
        }.async(object : CacheAsyncCallback<List<ServerHostInfo>> {
            override fun call(data: List<ServerHostInfo>) {
                for (item in data) {
                    data.groupBy { it.presetHost }.forEach {
                        cacheLoader.memory().put(it.key, it.value)
                    }
                }
            }
        })
    }

    private fun checkUpdateServerHost(presetHost: String) {
        //server ip 过期
        val now = timeMillis()
        // With a default of 0, a host that has never been refreshed always starts a refresh. The
        // carrier is read on the calling thread before the work is handed to the executor.
        if (spConfig.getLong(KEY_SERVER_HOST_EXPIRED_AT + presetHost, 0) < now) {
            val carrier = deviceInfo.carrierName
            deviceResource.ioExecutor.execute { updateServerHostThread(presetHost, carrier) }
        }
    }

    /**
     * Returns null for a null or empty preset host, for no usable entries, or when a placeholder
     * "-" entry must be hidden.
     */
    fun getServerHostList(presetHost: String?): List<ServerHostInfo>? {
        if (presetHost.isNullOrEmpty()) {
            return null
        }

        // toMutableList gives selectValidIps its own copy, so removing invalid entries does not
        // touch the list that was loaded.
        val result = selectValidIps(presetHost, deviceInfo.carrierName.default(),
                cacheLoader.database {
                    databaseHelper.queryServerListByHost(presetHost) ?: emptyList()
                }.saveInMem(presetHost).get().toMutableList())
        val serverHostInfoList = result.list
        if (serverHostInfoList != null && serverHostInfoList.isNotEmpty()) {
            result.list?.map { it.host }?.filterNotNull()?.toList()?.let {
                WhiteHttpPolicy.addAll(it)
            }
            result.list?.filter { it.scheme != "https" }
                    ?.map {
                        it.presetHost.replace("http://", "")
                    }
                    ?.let {
                        WhiteHttpPolicy.addAll(it)
                    }
        }

        logger.d(TAG, "get ip list $presetHost from cache:${result.list},$result")
        //没有可用ip或已过期时，异步检查更新server ip
        if (result.expired || serverHostInfoList.isNullOrEmpty()
                || (result.expired && result.list?.any { it.host == SPECIAL_IP } == true)) {
            checkUpdateServerHost(presetHost)
            if (result.list == null || result.list?.isEmpty() == true) {
                return null
            }

            if (result.expired && result.list?.any { it.host == SPECIAL_IP } == true) {
                return null
            }
        } else {
            if (result.list?.any { it.host == SPECIAL_IP } == true) {
                return null
            }
        }

        return result.list
    }

    /**
     * Keeps only entries that match the preset host and carrier, and drops the matched entries
     * that are invalid from ips. Fresh entries win. If none are fresh, the expired ones are
     * returned with expired set to true, even when that list is empty.
     */
    private fun selectValidIps(
            presetHost: String,
            carrier: String, ips: MutableList<ServerHostInfo>?
    ): ListWithExpired<ServerHostInfo> {
        val result = ListWithExpired<ServerHostInfo>()
        if (!ips.isNullOrEmpty()) {
            val validList = mutableListOf<ServerHostInfo>()
            val expiredList = mutableListOf<ServerHostInfo>()
            val toClear = mutableListOf<ServerHostInfo>()
            ips.forEach {
                if (it.isMatched(presetHost, carrier)) {
                    if (it.isValid) {
                        if (it.isExpired) {
                            expiredList += it
                        } else {
                            validList += it
                        }
                    } else {
                        toClear += it
                    }
                }
            }
            toClear.forEach {
                ips.remove(it)
            }
            if (validList.isNotEmpty()) {
                result.list = validList
                result.expired = false
            } else {
                result.list = expiredList
                result.expired = true
            }

        }
        return result
    }

    private fun updateServerHostThread(presetHost: String, carrier: String?) {
        // add returns false while another refresh of this host is running
        if (!updatingHost.add(presetHost)) {
            return
        }
        // The finally block clears the marker even when the request throws, so later refreshes of
        // this host are not blocked.
        try {
            updateServerHost(presetHost, carrier)
        } finally {
            updatingHost.remove(presetHost)
        }
    }

    /**
     * Builds the URL from the environment's host, the server-list path and the region. A preset
     * host starting with "https:" adds the forceHttps header.
     */
    private fun updateServerHost(presetHost: String, outCarrier: String?): List<ServerHostInfo>? {
        val url = StringBuilder().apply {
            this.append(ServerConstants.httpDnsHost(envariant))
                    .append(ServerConstants.HttpDnsPath.GET_HTTPDNS_SERVER_LIST)
            this.append("?region=").append(envariant.region)
        }.toString()

        val builder = IRequest.Builder()
        builder.url(url)
        builder.setTimeOut(TIME_OUT_MILL, TIME_OUT_MILL, TIME_OUT_MILL)
        builder.addHeader("Connection", "Close")
        builder.addHeader(ServerConstants.SecuritySign.SECURITY_HEADER_KEY, ServerConstants.SecuritySign.SECURITY_HEADER_VALUE)
        builder.addHeader("Package-Name", HeyCenter.getService(IApkInfo::class.java)!!.packageName())
        builder.addHeader("TAP-GSLB-KEY", deviceResource.tapGslbKey())
        if (presetHost.startsWith("https:", ignoreCase = true)) {
            builder.addHeader("forceHttps", "1")
        }

        logger.d(TAG, "request host server. url:${url}")
        var info: ServerHostResponse
        var carrier = outCarrier
        var debugPort: Int? = null
        try {
            val response = sendRequest(builder.build())
            val tapGslbKey = response?.header?.get("TAP-GSLB-KEY")
            // On wifi, a non-empty TAP-GSLB-KEY response header replaces the carrier. For example,
            // outCarrier "wifi" with header "K" stores the entries under carrier "K".
            if (outCarrier == "wifi" && !tapGslbKey.isNullOrEmpty()) {
                carrier = tapGslbKey
            }
            deviceResource.saveTapGslbKey(tapGslbKey)

            // The debug port header is applied to the parsed entries only outside the release
            // environment.
            debugPort = response!!.header!!["httpdns_debug_port"]?.toIntOrNull()
            info = ServerHostResponse.checkResponseValid(TAG, url, response, true, envariant, logger)
        } catch (e: Exception) {
            logger.e("DnsServerHost.Client", "request server ip failed", e)
            // Any exception becomes a failed response whose message is the exception text.
            info = ServerHostResponse(null, false, null, e.toString())
        }

        if (info.success) {
            reportServerHostSuccess(ServerConstants.HttpDnsPath.GET_HTTPDNS_SERVER_LIST, "", info.msg.default())
            if (!info.bodyText.isNullOrEmpty()) {
                var expiredAt = Long.MAX_VALUE
                val now = timeMillis()
                // Sets a next check five minutes ahead before parsing. If no line parses, that
                // value stays, so the next refresh can start five minutes later.
                spConfig.edit().putLong(KEY_SERVER_HOST_EXPIRED_AT + presetHost, now + (5 * 60 * 1000)).apply()
                val ips = mutableListOf<ServerHostInfo>()
                // Splits the body on LF or CRLF and drops lines that do not parse or are invalid.
                // expiredAt keeps the smallest expiry seen.
                info.bodyText.split("\\r?\\n".toRegex()).forEach {
                    val host = parseServerHostLine(presetHost, carrier.default(), it)
                    if (null != host && host.isValid) {
                        if (!envariant.isReleaseEnv() && debugPort != null) {
                            host.port = debugPort.default()
                        }
                        ips.add(host)
                        if (expiredAt > host.expiredAt) {
                            expiredAt = host.expiredAt.default()
                        }
                    }
                }

                if (ips.isNotEmpty()) {
                    cacheLoader.memory().put(presetHost, ips)
                    databaseHelper.updateServerHostList(presetHost, carrier, ips)
                    // Only this preset host's stored rows are checked, so its stored expiry is the
                    // earliest of its own rows.
                    databaseHelper.queryServerListByHost(presetHost)?.forEach {
                        if (it.expiredAt < expiredAt) {
                            expiredAt = it.expiredAt
                        }
                    }
                    // Any expiry found below Long.MAX_VALUE replaces the five-minute value.
                    if (expiredAt != Long.MAX_VALUE) {
                        spConfig.edit().putLong(KEY_SERVER_HOST_EXPIRED_AT + presetHost, expiredAt).apply()
                    }
                    return ips
                }
            } else {
                logger.i(TAG, "updateServerHostThread success but body empty. msg:${info.msg.default()}")
            }
        } else {
            reportServerHostFail(ServerConstants.HttpDnsPath.GET_HTTPDNS_SERVER_LIST, "", info.msg.default())
            logger.w(TAG, "updateServerHostThread failed. msg:${info.msg.default()}")
        }

        return null
    }

    /**
     * Both helpers report the path with an empty code, the region, the device and config values,
     * and the message; they differ only in the success flag.
     */
    private fun reportServerHostFail(url: String, code: String, msg: String) {
        statHelper?.reportHttpDns(false, url, code,
                envariant.region, deviceResource.deviceInfo.adg(), dnsConfig.aug(), msg)
    }

    private fun reportServerHostSuccess(url: String, code: String, msg: String) {
        statHelper?.reportHttpDns(true, url, code,
                envariant.region, deviceResource.deviceInfo.adg(), dnsConfig.aug(), msg)
    }

    // 每行格式: host,ttl(秒),tls(1为https)
    private fun parseServerHostLine(
            presetHost: String,
            carrier: String, text: String
    ): ServerHostInfo? {
        if (text.isEmpty()) {
            return null
        }
        // Trailing empty fields are dropped first. A line then needs at least three fields, and
        // any fields after the third are ignored.
        val result = text.split(",").dropLastWhile { it.isEmpty() }
        if (result.size < 3) {
            return null
        }

        val model = ServerHostInfo(presetHost, carrier)
        model.host = result[0]
        try {
            val ttl = result[1].toInt()
            // A ttl of zero or less rejects the line; a non-numeric ttl or tls reaches the catch
            // and also returns null.
            if (ttl <= 0) {
                return null
            }
            model.expiredAt = timeMillis() + ttl * 1000
            val tls = result[2].toInt()
            model.scheme = if (tls == 1) "https" else "http"
        } catch (e: Throwable) {
            return null
        }

        model.port = if ("https" == model.scheme) 443 else 80
        model.weight = 1
        return model
    }

    /**
     * Clears only the in-progress markers. A refresh that is running still finishes and removes
     * its own marker, which by then is already absent.
     */
    fun dispose() {
        updatingHost.clear()
    }

    /**
     * Sends the request through the IRequestHandler service registered in HeyCenter.
     */
    @Throws(IOException::class)
    fun sendRequest(request: IRequest): IResponse? {
        return HeyCenter.getService(IRequestHandler::class.java)!!.doRequest(request)
    }

    companion object {
        private const val TAG = "DnsServerHost.Manager"

        /**
         * Prefix of the shared-preference key; the preset host is appended to it for each host's
         * next-check time.
         */
        const val KEY_SERVER_HOST_EXPIRED_AT = "server_host.expired_at"

        /**
         * Passed as each of the three timeout arguments, in milliseconds.
         */
        val TIME_OUT_MILL = 3000

        /**
         * Host value that marks a placeholder entry. When such an entry is present,
         * getServerHostList returns null.
         */
        private const val SPECIAL_IP = "-"

    }
}
