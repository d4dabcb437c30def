package com.heytap.ipswitcher.strategy

import java.net.Inet6Address
import java.net.InetAddress

import okhttp3.httpdns.IpInfo

/**
 * IP_6_FIRST按照IP6地址在前，IP4地址在后进行排序
 */
class IP6FirstStrategy:IPStrategy {
    override fun filterAddressList(inetAddresses: List<InetAddress>): List<InetAddress> {
        // Non-loopback IPv6 addresses are moved ahead of the rest. Two addresses of the same group
        // compare equal, so the stable sort keeps the resolver's order within each group.
        return inetAddresses.sortedWith(Comparator { o1, o2 ->
            val firstIsIp6 = o1 is Inet6Address && (!o1.isLoopbackAddress)
            val secondIsIp6 = o2 is Inet6Address && (!o2.isLoopbackAddress)
            if (firstIsIp6 == secondIsIp6) return@Comparator 0
            else if (firstIsIp6) return@Comparator -1
            else return@Comparator 1
        })
    }

    override fun parseAddressList(inetAddresses: List<IpInfo>): List<IpInfo> {
        return inetAddresses
    }

}
