/*
 * Resolves a DNS request in an interceptor chain, answering from HTTP DNS when it can and
 * otherwise handing the request to the next interceptor. Requests flagged to use local DNS, or
 * refused by the forbid check, skip HTTP DNS entirely. Hosts on the white list use the combine
 * lookup when HTTP DNS is enabled. Other hosts use all-net DNS only when that is enabled. Any
 * non-empty result ends the chain with code 100.
 */
package com.heytap.httpdns.dns

import com.heytap.common.Logger
import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.ICommonInterceptor
import com.heytap.common.interceptor.IDnsInterceptor
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsCallback
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.env.DnsRequestConstant
import okhttp3.httpdns.IpInfo

class DnsCombineInterceptor(
    private val dnsCombineLogic: DnsCombineLogic,
    private val logger: Logger?= null,
    private val enableHttpDns: Boolean,
    private val allNetHttpDnsEnable: Boolean,
    val extDnsCallback: AllnetHttpDnsCallback? = null,
) : IDnsInterceptor {

    companion object {
        const val TAG = "DnsCombineInterceptor"
    }

    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {

        val source = chain.request()

        //force local dns, or httpdns forbidden
        if (source.getBoolean(DnsRequestConstant.FORCE_LOCAL, false) ||
            forbidHttpdns(source,extDnsCallback,dnsCombineLogic)) {
            logger?.i(TAG, "domain force local dns")
            return chain.proceed(source)
        }

        //dns unit logic
        var ipList: List<IpInfo>?
        val inWhite: Boolean = source.getBoolean(DnsRequestConstant.HOST_IN_WHITE_LIST, false)

        if (enableHttpDns && inWhite) {
            logger?.i(TAG, "enter domain unit and ipList")
            // combineLookup returns a pair: first is an optional unit string written back onto the
            // request, second is the IP list.
            val res = dnsCombineLogic.combineLookup(source.dnsIndex)
            ipList = res.second
            res.first?.let {
                source.putString(DnsRequestConstant.DOMAIN_UNIT_SET, it)
            }
        } else {
            //not in the white list: fall back to all net dns when it is enabled
            if (allNetHttpDnsEnable) {
                logger?.i(TAG, "dns unit ignore,for not in white list enter all net dns")
                // The last argument is true only when the request is not an HTTP retry.
                ipList = AllnetHttpDnsLogic.getDnsList(source.dnsIndex.host,source.url,!source.isHttpRetry)
            }else {
                logger?.i(TAG, "dns unit ignore,for not in white list and allNetHttpDnsEnable=${allNetHttpDnsEnable} inWhite=$inWhite")
                ipList = emptyList()
            }

        }
        // A null list and an empty list are both treated as a miss, so the request falls through
        // to chain.proceed.
        return if (!ipList.isNullOrEmpty()) {
            DnsResponse.Builder(chain.request())
                .ipList(ipList.toMutableList())
                .code(100) // a special code for marking the source of dns request
                .buildDnsResult()
        } else {
            chain.proceed(source)
        }
    }

    fun forbidHttpdns(source: DnsRequest, extDnsCallback: AllnetHttpDnsCallback?, dnsCombineLogic: DnsCombineLogic):Boolean{
        // When a callback is supplied, only its answer counts and the all-net logic is not
        // consulted.
        return if (extDnsCallback!=null) extDnsCallback.forbidHttpdns(dnsCombineLogic.deviceResource.context,source.dnsIndex.host,source.dnsIndex.port,source.url) else (AllnetHttpDnsLogic.forbidHttpdns(dnsCombineLogic.deviceResource.context,source.dnsIndex.host,
            source.dnsIndex.port,source.url))
    }

}
