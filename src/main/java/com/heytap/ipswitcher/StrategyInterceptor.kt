/*
 * Post-processes DNS lookups. It lets the chain resolve first, then looks up the host's strategy
 * through IPSwitcherImpl, reorders the resolved entries by weight and keeps only the addresses
 * that the strategy's filter accepts. The result is rebuilt with a status code, the strategy
 * object and the filtered list.
 */
package com.heytap.ipswitcher

import com.heytap.common.Logger
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.ICommonInterceptor
import com.heytap.common.util.randomWeight
import com.heytap.ipswitcher.strategy.IPStrategy

import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList

import okhttp3.httpdns.IpInfo

class StrategyInterceptor(
    val ipSwitcherCenter: IPSwitcherImpl,
    val logger: Logger? = null
) :
    ICommonInterceptor {

    private val TAG = "StrategyInterceptor"

    /**
     * Replaces the default code 100 when the strategy is empty, when no IP entries were resolved,
     * or when filtering leaves none; once set, it is never reset to 100.
     */
    private val CODE_UNMATCH_STRATEGY = 120

    @Throws(UnknownHostException::class)
    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {
        val dnsRequest = chain.request()

        // The chain runs before any strategy work, so the strategy only filters what resolution
        // produced and never changes the request.
        val result = chain.proceed(dnsRequest)

        val ipStrategy = ipSwitcherCenter.dnsStrategy(dnsRequest.dnsIndex.host)

        var code = 100

        if (ipStrategy.isEmpty()) {
            //异常情况上报成功率
            code = CODE_UNMATCH_STRATEGY
            //获取不到策略，打点
            ipSwitcherCenter.statHelper()
                ?.onEvent("strategy_unknown", "host" to dnsRequest.dnsIndex.host, "strategy" to ipStrategy)
        }

        val ipStrategyFilter = IPStrategy.Factory.createStrategy(ipStrategy)

        logger?.d(
            TAG,
            "the strategy of host ${dnsRequest.dnsIndex.host} is $ipStrategy ${if (code == CODE_UNMATCH_STRATEGY) ",strategy miss match" else " "}"
        )

        val ipInfoList = result.ipInfoList()
        if (ipInfoList.isNullOrEmpty()) {
            code = CODE_UNMATCH_STRATEGY
            logger?.d(
                TAG,
                "unavailable host:${dnsRequest.dnsIndex.host}, cannot get any ip address"
            )
        } else {
            logger?.d(
                TAG,
                "before random weight: $ipInfoList"
            )
            // Weights come from ipWeight, which gives 0 for an empty address or before attach.
            ipInfoList.randomWeight { ipSwitcherCenter.ipWeight(it) }
            logger?.d(
                TAG,
                "after random weight: $ipInfoList"
            )
        }

        val ipList = filter(ipInfoList, ipStrategyFilter).toMutableList()

        if (ipList.isEmpty()) {
            code = CODE_UNMATCH_STRATEGY
            logger?.d(
                TAG,
                "unavailable host:${dnsRequest.dnsIndex.host}, cannot get any ip address"
            )
            ipSwitcherCenter.statHelper()
                ?.onEvent("strategy_missed", "host" to dnsRequest.dnsIndex.host, "strategy" to ipStrategy)
        }

        return result.newBuilder()
            .code(code)
            .obj(ipStrategyFilter)
            .ipList(ipList)
            .buildIpResult()
    }

    private fun filter(addresses: List<IpInfo>, ipStrategy: IPStrategy): List<IpInfo> {
        val ips = mutableListOf<IpInfo>()
        for (info in addresses) {
            // An entry is dropped when its address list is null, or when the strategy filters that
            // list down to null or empty.
            val inetAddressList = info.inetAddressList ?: continue
            val filterAddrs = ipStrategy.filterAddressList(inetAddressList)
            if (filterAddrs.isNullOrEmpty()) {
                continue
            }
            // The copy is changed, not the entry from the chain's result. For example, addresses
            // [A, B, C] filtered to [B, C] give a copy with that list and inetAddress B.
            val ipInfo = copy(info)
            //turn it as fixed array in thread safety way
            ipInfo.inetAddressList = CopyOnWriteArrayList(filterAddrs)
            ipInfo.inetAddress = filterAddrs.first()

            ips.add(ipInfo)
        }
        return ips
    }

    private fun copy(ipInfo: IpInfo): IpInfo {
        return IpInfo(
            ipInfo.host, ipInfo.dnsType, ipInfo.ttl, ipInfo.carrier,
            ipInfo.ip, ipInfo.port, ipInfo.weight, ipInfo.dnUnitSet,
            ipInfo.failCount, ipInfo.failTime, ipInfo.failMsg, ipInfo.expire
        )
    }

}
