/*
 * Wraps the DNS chain with a fallback to the local lookup. A successful downstream response with
 * IPs is kept and re-coded 100. Otherwise the local lookup's results are returned with code 101.
 */
package com.heytap.common.interceptor

import com.heytap.common.Logger
import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import com.heytap.common.bean.DnsType

import java.net.UnknownHostException

import okhttp3.httpdns.IpInfo

class RealDnsInterceptor(
    val lookup: (String) -> List<IpInfo>,
    val logger: Logger? = null
) : ICommonInterceptor {

    companion object {
        const val TAG = "RealDnsInterceptor"
    }

    @Throws(UnknownHostException::class)
    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {
        val request = chain.request()
        // A root chain never calls proceed, so no downstream interceptor runs at all.
        if (chain is RealDnsChain && chain.isRoot()) {
            return buildDefaultResult(request)
        }
        val response = chain.proceed(request)
        // A null or empty IP list counts as failure even when isSuccess is true.
        return if (response.ipInfoList.isNullOrEmpty() || !response.isSuccess) {
            // 请求未成功，使用本地结果
            buildDefaultResult(request)
        } else {
            response.newBuilder()
                .code(100)
                .buildDnsResult()
        }
    }

    /**
     * Any exception thrown by lookup is not caught here and propagates out of intercept.
     */
    private fun buildDefaultResult(unit: DnsRequest): DnsResponse {
        logger?.d(TAG, "start use default local dns lookup ${unit.dnsIndex.host}")
        val builder = DnsResponse.Builder(unit)
        val ipInfos = lookup.invoke(unit.dnsIndex.host)
            .map {
                // Each entry is rebuilt under the requested host, tagged TYPE_LOCAL, and keeps its
                // ip and resolved addresses.
                val ipInfo = IpInfo(unit.dnsIndex.host, DnsType.TYPE_LOCAL.value(), ip = it.ip).apply {
                    inetAddress = it.inetAddress
                    inetAddressList = it.inetAddressList
                }
                logger?.d(TAG, "use default local dns lookup ${ipInfo.host}:$ipInfo")
                return@map ipInfo
            }
        return builder
            .ipList(ipInfos.toMutableList())
            .code(101)
            .buildDnsResult()
    }
}
