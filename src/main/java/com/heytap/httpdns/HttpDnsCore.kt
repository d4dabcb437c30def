/*
 * Connects an HTTP DNS layer to a HeyCenter and exposes it through the HttpDns interface. The
 * constructor builds a shared DeviceResource and ServerHostManager and then the domain white-list
 * logic. Only when HTTP DNS or the allnet service is enabled does it also build the combined DNS,
 * domain-unit and IP-service logic and register a lookup interceptor for them. It always registers
 * request and response header hooks on HeyCenter, so outgoing requests get extra headers and
 * response GSLB headers go to a lazily created GslbHandler. Interface methods delegate to the
 * white-list or combined logic, running either inline or on the device IO executor.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import com.heytap.common.HeyUnionCache
import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.iinterface.IDevice
import com.heytap.common.iinterface.IReqHeaderChain
import com.heytap.common.iinterface.IRspHeaderChain
import com.heytap.common.iinterface.IUrlParse
import com.heytap.common.util.default
import com.heytap.common.util.timeMillis
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.command.GslbHandler
import com.heytap.httpdns.dns.DnsCombineInterceptor
import com.heytap.httpdns.dns.DnsCombineLogic
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerHostGet
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.whilteList.DomainWhiteInterceptor
import com.heytap.httpdns.whilteList.DomainWhiteLogic
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.trace.IAppTrace
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService

class HttpDnsCore(
    val heyCenter: HeyCenter,
    private val envVar: EnvironmentVariant,
    private val httpDnsConfig: HttpDnsConfig,
    private val allnetDnsConfig: AllnetDnsConfig,
    val dnsDao: HttpDnsDao,
    val spConfig: SharedPreferences,
    private val appTrace: IAppTrace?,
    private val executorService: ExecutorService?
) : HttpDns {

    /**
     * Holds one HeyUnionCache for the whole process, shared by every HttpDnsCore instance.
     */
    companion object{
        @Volatile
        private var HEADE_CACHE: HeyUnionCache<String>? = null

        /**
         * Uses double-checked locking. The check outside the lock skips locking once the cache
         * exists, and the check inside the lock stops racing threads from building two caches. The
         * executor is used only by the call that creates the cache; later calls return the
         * existing cache whatever executor they pass.
         */
        fun getCacheInstance(executor: ExecutorService):HeyUnionCache<String>?{
            if (HEADE_CACHE == null){
                synchronized(HttpDnsCore::class.java){
                    if (HEADE_CACHE == null){
                        HEADE_CACHE = HeyUnionCache.instance(executor)
                    }
                }
            }
            return HEADE_CACHE
        }
    }

    val deviceResource: DeviceResource

    var hostManager: ServerHostManager

    val whiteDnsLogic: DomainWhiteLogic

    /**
     * Stays null unless HTTP DNS or allnet is enabled; every method that uses it then returns
     * false or null instead.
     */
    var dnsCombineLogic: DnsCombineLogic? = null

    var dnUnitLogic: DomainUnitLogic? = null

    var dnsIPServiceLogic: DnsIPServiceLogic? = null

    /**
     * Lazy, so the handler that receives this is created on first header use, after construction
     * has finished.
     */
    val glsbHandler: GslbHandler by lazy { GslbHandler(this) }

    init {
        // The IDevice component must be registered on HeyCenter, or the non-null assertion throws
        // here.
        val device = heyCenter.getComponent(IDevice::class.java)!!
        val httpStat = heyCenter.getComponent(HttpStatHelper::class.java)
        // When no executor is supplied, HeyCenter's shared IO pool is used.
        deviceResource = DeviceResource(
            heyCenter.context,
            heyCenter.logger,
            spConfig,
            device,
            executorService ?: HeyCenter.getIOExcPool()
        )
        hostManager = ServerHostManager(
            envVar,
            httpDnsConfig,
            deviceResource,
            dnsDao,
            httpStat
        )

        // The first .value creates the client, and any later .value in the enabled branch reuses
        // the same instance, so the white-list logic and the combined logic share one server
        // client.
        val serverClientLazy = lazy {
            DnsServerClient(
                envVar, deviceResource.logger,
                appTrace,
                DnsServerHostGet.dnsServerHost(envVar, hostManager),
                deviceResource
            )
        }
        whiteDnsLogic = DomainWhiteLogic(
            envVar,
            httpDnsConfig,
            deviceResource, dnsDao,
            serverClientLazy.value,
            httpStat
        )
        // The inner white list is loaded on the IO executor, so lookups made right after
        // construction can run before it is set.
        deviceResource.ioExecutor.execute {
            whiteDnsLogic.setInnerWhiteList(httpDnsConfig.innerWhiteList)
        }
        heyCenter.addLookupInterceptors(
            DomainWhiteInterceptor(whiteDnsLogic, heyCenter.logger)
        )
        if (httpDnsConfig.enableHttpDns || allnetDnsConfig.enable) {
            val dnsCombineLogic = DnsCombineLogic(
                envVar,
                httpDnsConfig,
                deviceResource,
                dnsDao,
                serverClientLazy.value,
                httpStat
            )
            // The allnet region is set whenever the combined logic is built, even if only HTTP DNS
            // is enabled.
            AllnetHttpDnsLogic.setRegion(envVar.region)
            heyCenter.addLookupInterceptors(
                DnsCombineInterceptor(
                    dnsCombineLogic,
                    heyCenter.logger,
                    httpDnsConfig.enableHttpDns,
                    allnetDnsConfig.enable,
                    allnetDnsConfig.extDnsCallback
                )
            )
            this.dnsCombineLogic = dnsCombineLogic
            dnUnitLogic = DomainUnitLogic(
                httpDnsConfig,
                deviceResource,
                dnsDao,
                httpStat
            )
            dnsIPServiceLogic = DnsIPServiceLogic(
                httpDnsConfig,
                deviceResource,
                dnsDao
            )
        }

        // The allnet service is initialised only when allnet itself is enabled, whatever
        // enableHttpDns says.
        if (allnetDnsConfig.enable) {
            AllnetHttpDnsLogic.init(
                deviceResource.context,
                allnetDnsConfig.region,
                allnetDnsConfig.appId,
                allnetDnsConfig.appSecret,
                executorService ?: HeyCenter.getIOExcPool(),
                deviceResource
            )
        }

        heyCenter.addRequestHeaderHandle(object : IReqHeaderChain {
            override fun addRequestHeader(url: String): Map<String, String> {
                return makeSpecialHeaders(url)
            }
        })
        heyCenter.addResponseHeaderInterceptors(object : IRspHeaderChain {
            override fun handleRspHeader(url: String, headerGet: (String) -> String?) {
                handleResponseHeader(url, headerGet)
            }
        })
    }

    fun init() {
        whiteDnsLogic.init()
    }

    /**
     * 为请求加上必要的头
     */
    fun makeSpecialHeaders(url: String): Map<String, String> {
        // A URL whose host cannot be parsed or is empty gets no extra headers at all.
        val uri = Uri.parse(url)
        val host = uri.host

        return if (host.isNullOrEmpty()) {
            emptyMap()
        } else {
            val betweenHeaders = LinkedHashMap<String, String>()
            // Hosts forced to local DNS get no TAP-SET header. Other hosts always get TAP-SET: it
            // is empty unless a locally stored unit set exists and is not the disable marker. For
            // example, a stored set s1 gives TAP-SET: s1, and no stored set gives an empty value.
            if (!isForceLocalDns(host)) {
                betweenHeaders["TAP-SET"] = ""
                val dnSetStr = getDnUnitSet(host)
                if (dnSetStr != null && dnSetStr != DomainUnitLogic.DISABLE_DN_UNITSET_VALUE) {
                    betweenHeaders["TAP-SET"] = dnSetStr
                }
            }
            // 发送TAP-GSLB-VERSION指令信息
            betweenHeaders.putAll(glsbHandler.getVersionForHeader(host))
            // Route-Data is added for every URL that has a host, including hosts forced to local
            // DNS.
            betweenHeaders["Route-Data"] = routeDataHeader()
            betweenHeaders
        }
    }

    private fun requestDomainUnitWhenMakeHeader(host: String) {
        if (inWhiteList(host)) {
            val dnSetStr = getDnUnitSet(host)
            if (dnSetStr.isNullOrBlank()) {
                deviceResource.logger.d(
                    "HttpDnsCore",
                    "async refresh dn unit when make special for empty dnunit"
                )
                refreshDnUnitSet(host, false)
            }
        }
    }

    /**
     * 处理Header中和Gslb()强制DNS有关的命令
     */
    fun handleResponseHeader(url: String, headerGet: (name: String) -> String?) {
        //通过请求的回传头处理GSLB
        headerGet("TAP-GSLB")?.let {
            //异步的实时处理GSLB回传的头信息
            glsbHandler.handleCommandAsync(url, it)
        }
        // The two headers are read independently, so a GSLB key is saved even when there is no
        // TAP-GSLB command.
        headerGet("TAP-GSLB-KEY")?.let {
            deviceResource.saveTapGslbKey(it)
        }
    }

    override fun refreshWhiteList(force: Boolean, sync: Boolean): Boolean {
        // Returns the refresh result. Without force, it refreshes only when the stored white-list
        // data has expired and otherwise returns false.
        val action = {
            if (force) {
                whiteDnsLogic.refreshWhiteList()
            } else {
                if (whiteDnsLogic.isWhiteDomainDataExpire()) {
                    whiteDnsLogic.refreshWhiteList()
                } else {
                    false
                }
            }
        }
        // In async mode the call returns false at once, whatever the background refresh later
        // does.
        return if (sync) {
            action()
        } else {
            deviceResource.ioExecutor.execute {
                action()
            }
            false
        }
    }

    override fun saveWhiteList(host: String) {
        whiteDnsLogic.saveInWhiteList(host)
    }

    /**
     * Returns false when there is no combined logic. In async mode it returns false before the
     * refresh has run.
     */
    override fun refreshDnUnitSet(host: String, sync: Boolean): Boolean {
        return dnsCombineLogic?.let { logic ->
            if (sync) {
                logic.refreshDnUnitAndDnsList(host, false, true, true)
            } else {
                deviceResource.ioExecutor.execute {
                    logic.refreshDnUnitAndDnsList(host, false, true, true)
                }
                false
            }
        } ?: false
    }

    override fun inWhiteList(host: String): Boolean {
        return whiteDnsLogic.inDnList(host)
    }

    override fun getDnUnitSet(host: String): String? {
        return dnsCombineLogic?.getDnUnitLocal(host)
    }

    /**
     * Unlike the other refreshes, the sync flag is passed to the combined logic instead of being
     * handled here with the executor.
     */
    override fun updateDnsList(host: String, sync: Boolean): Boolean {
        return dnsCombineLogic?.refreshDnUnitAndDnsList(host, false, sync, false) ?: false
    }

    override fun markResponseResult(
        host: String,
        port: Int?,
        connIp: String,
        connectionSucc: Boolean,
        errorMsg: String
    ) {
        // Only white-listed hosts have their connection results recorded.
        if (!inWhiteList(host)) {
            //如果域名没有加白，就没有上报的机会了
            return
        }
        //如果域名没有加载过，这里会创建一个空值，用来存储信息，因为前提是命中白名单
        val addressInfo = dnsCombineLogic?.getLocalAddressInfo(host) ?: AddressInfo(
            host,
            DnsType.TYPE_HTTP.value(), deviceResource.deviceInfo.carrierName.default()
        )
        val carrier = deviceResource.deviceInfo.carrierName
        val dnsSet = dnsCombineLogic?.getDnUnitLocal(host).default()
        // Keeps IP entries whose carrier exactly matches the current carrier and whose resolved
        // addresses contain connIp, then filters by port only when a port is given. On success,
        // each match becomes latelyIp, and only entries for which markSuccess returns true are
        // kept. On failure, every match is marked failed with count 1 and the current time. For
        // example, entries for connIp on ports 443 and 80 with port 443 update only the first.
        val modiList = addressInfo.ipList.filter {
            val ipStrList = it.inetAddressList?.map { ipInet -> ipInet.hostAddress }
            it.carrier.equals(carrier, false) && (ipStrList?.contains(connIp) == true)
        }.filter {
            port == null || port == it.port
        }.mapNotNull {
            if (connectionSucc) {
                addressInfo.latelyIp = it
                if (it.markSuccess()) {
                    deviceResource.logger.d("HttpDnsCore", "mark ip success:$it")
                    it
                } else {
                    null
                }
            } else {
                it.markFailed(
                    1,
                    timeMillis(),
                    errorMsg
                )
                deviceResource.logger.i("HttpDnsCore", "mark IP failed:$it")
                it
            }
        }

        // Only the entries changed above are written back to the DAO.
        dnsDao.updateIpInfo(modiList)
        //在这层判断，表明这个域名可用列表无效唯一有效ip为当前错误ip，要进行重新探测
        deviceResource.ioExecutor.execute {
            // A re-resolve happens only after a failure that leaves the host with no available
            // address.
            if (!addressInfo.isAddressAvailable() && !connectionSucc) {
                deviceResource.logger.i(
                    "HttpDnsCore",
                    "refresh dns dnSet $dnsSet for has not available ip info"
                )
                // When unit sets are enabled, the refresh runs only if the host already has a unit
                // set; when they are disabled, it always runs.
                if (!httpDnsConfig.isEnableDnUnitSet || dnsSet.isNotEmpty()) {
                    dnsCombineLogic?.refreshDnUnitAndDnsList(addressInfo, false, false, false)
                }
            }
        }
    }

    override fun saveDnUnitSet(
        host: String,
        dnUnitSet: String,
        expiredTime: Long,
        type: String,
        sync: Boolean
    ): Boolean {
        // The DNS list is refreshed only after directSave succeeds, and its result is returned; a
        // failed save or missing combined logic returns false.
        return dnsCombineLogic?.let { inLogic ->
            if (inLogic.directSave(host, dnUnitSet, expiredTime, type, sync)) {
                inLogic.refreshDnUnitAndDnsList(host, false, true, false)
            } else {
                false
            }
        } ?: false
    }


    private fun routeDataHeader(): String {
        val routeData = "1\u0001" +
                "${deviceResource.deviceInfo.adg()}\u0001" +
                "${httpDnsConfig.appVersion}\u0001" +
                "${deviceResource.deviceInfo.model()}\u0001" +
                "${deviceResource.deviceInfo.brand()}\u0001" +
                "${httpDnsConfig.region}\u0001" +
                httpDnsConfig.aug().toString()
        return String(
            Base64.encode(routeData.toByteArray(Charsets.UTF_8), Base64.DEFAULT or Base64.NO_WRAP),
            Charsets.UTF_8
        )
    }

    private fun isForceLocalDns(host: String): Boolean {
        // Reads a per-host flag from the shared preferences, keyed by host name; it defaults to
        // false.
        return deviceResource.spConfig.getBoolean("gslb_force_local_dns_$host", false)
    }

    /**
     * Returns 0 when neither HTTP DNS nor allnet is enabled, and 1 for a white-listed host when
     * HTTP DNS is on. A host that is not an IP literal gets the allnet retry count when allnet is
     * on, and anything else gets 0. If no IUrlParse service is registered, every host counts as
     * not being an IP literal.
     */
    override fun getMaxRetryTime(host: String): Int {
        if (!httpDnsConfig.enableHttpDns && !allnetDnsConfig.enable) {
            // 都不支持
            return 0
        }

        val urlParse = HeyCenter.getService(IUrlParse::class.java)

        return if (httpDnsConfig.enableHttpDns && inWhiteList(host)) {
            // 白名单域名需要重试
            1
        } else if ((urlParse?.verifyAsIpAddress(host) != true) && allnetDnsConfig.enable) {
            // 域名访问且支持多网云
            AllnetHttpDnsLogic.maxRetry()
        } else {
            0
        }
    }


    override fun reportConnectResult(
        url: String,
        ip: String,
        dnsTypeRet: Int,
        tlsRet: Boolean,
        socketRet: Boolean,
        error: String
    ) {
        // Only connections resolved through allnet are reported, and only while allnet is enabled;
        // results for other DNS types are dropped.
        if (dnsTypeRet == DnsType.TYPE_HTTP_ALLNET.value()) {
            val result = ConnectResult()
            result.socketSucc = socketRet
            result.tlsSucc = tlsRet
            result.msg = error
            if (allnetDnsConfig.enable) {
                AllnetHttpDnsLogic.reportAllnetDnsResult(
                    allnetDnsConfig.extDnsCallback,
                    url,
                    ip,
                    result
                )
            }
        }
    }
}
