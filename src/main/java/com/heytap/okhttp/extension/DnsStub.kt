/*
 * Wraps an OkHttp Dns so that lookups go through HeyCenter when one is given and through the
 * wrapped resolver otherwise. Per-request state lives in fields, so calls must run in this order:
 * attachBeforeLookup sets the port, URL and retry flag; lookup uses them and records which DNS
 * type answered; dnsLookupType reads that type; detachAfterLookup restores the defaults.
 * reportConnectResult separately sends a route's connect outcome to the HttpDns component.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.util.default
import com.heytap.httpdns.ConnectResult
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.util.RequestExtFunc
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Dns
import okhttp3.Request
import okhttp3.Route
import okhttp3.httpdns.IpInfo

class DnsStub: Dns {

    companion object{
        const val TAG = "DnsStub"
        @JvmStatic
        fun newInstance(dns: Dns, heyCenter: HeyCenter?): Dns {
            // Unwrapping an existing stub keeps wrappers from nesting; only its inner resolver is
            // kept, and the old stub's heyCenter is dropped.
            return if (dns is DnsStub) {
                DnsStub(heyCenter, dns.dns)
            } else {
                DnsStub(heyCenter, dns)
            }
        }
    }

    private var socketPort: Int = 80

    val heyCenter:HeyCenter?
    val dns:Dns

    private var url: String = ""
    private var retryRequest: Boolean = false

    private var dnsType = 0

    constructor(heyCenter: HeyCenter?, dns: Dns) {
        this.heyCenter = heyCenter
        this.dns = dns
    }

    fun attachBeforeLookup(port: Int, request: Request? = null) {
        socketPort = port
        // The type is reset to local before each lookup, so a lookup that returns nothing reports
        // local.
        dnsType = DnsType.TYPE_LOCAL.value()
        request?.let {
            url = it.url.toString()
            retryRequest = RequestExtFunc.getRetryStatus(it)
        }
    }

    override fun lookup(hostname: String): MutableList<InetAddress> {
        if (heyCenter == null)
            return dns.lookup(hostname).toMutableList()
        val infos = heyCenter.lookup(
            hostname,
            socketPort,
            retryRequest,
            httpTrace = url,
        ) {
            // HeyCenter's fallback turns each address from the wrapped resolver into its own
            // IpInfo with a one-element address list, tagged as local and labeled with the
            // requested hostname.
            dns.lookup(it).map { address ->
                IpInfo(
                    hostAddress = hostname,
                    dnsType = DnsType.TYPE_LOCAL.value(),
                    inetAddress = address,
                    inetAddressList = CopyOnWriteArrayList<InetAddress>().apply {
                        add(address)
                    })
            }
        }
        if (!infos.isNullOrEmpty()) {
            // Only the first result's type is recorded, even if later entries came from another
            // source.
            dnsType = infos.firstOrNull()?.dnsType ?: DnsType.TYPE_LOCAL.value()
            return ArrayList<InetAddress>().apply {
                infos.forEach {
                    it.inetAddressList?.also { list ->
                        addAll(list)
                    }
                }
            }
        }else{
            // An empty result is logged and returned as an empty list rather than thrown.
            heyCenter.logger.e(TAG, "hey dns lookup is empty")
            return arrayListOf()
        }
    }

    fun dnsLookupType(): Int {
        return dnsType
    }

    fun detachAfterLookup() {
        dnsType = DnsType.TYPE_LOCAL.value()
        socketPort = 80
        retryRequest = false
        url = ""
    }

    fun reportConnectResult(
        route: Route,
        result: ConnectResult
    ) {
        val url = route.address.url.toString()
        // A socket address that was never resolved is reported with an empty IP.
        val ip = route.socketAddress.address?.hostAddress ?: ""
        val dnsType = route.dnsType
        heyCenter?.getComponent(HttpDns::class.java)?.reportConnectResult(
            url,
            ip,
            dnsType,
            result.tlsSucc,
            result.socketSucc,
            result.msg.default()
        )
    }
}
