package com.heytap.ipswitcher.strategy

import java.net.Inet4Address
import java.net.InetAddress

import okhttp3.httpdns.IpInfo

/**
 * IP_4_FIRST按照IP4地址在前，IP6地址在后进行排序
 */
class IP4FirstStrategy:IPStrategy {
    //将IP6地址列表放到后面
    override fun filterAddressList(inetAddresses: List<InetAddress>): List<InetAddress> {
        // Non-loopback IPv4 addresses are moved ahead of the rest. Two addresses of the same group
        // compare equal, so the stable sort keeps the resolver's order within each group.
        return inetAddresses.sortedWith(Comparator { o1, o2 ->
            val firstIsIp4 = (o1 is Inet4Address) && (!o1.isLoopbackAddress)
            val secondIsIp4 = (o2 is Inet4Address) && (!o2.isLoopbackAddress)
            if (firstIsIp4 == secondIsIp4) return@Comparator 0
            else if (firstIsIp4) return@Comparator -1
            else return@Comparator 1
        })
    }

    override fun parseAddressList(inetAddresses: List<IpInfo>): List<IpInfo> {
        return inetAddresses
    }
  
}
