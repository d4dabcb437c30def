/*
 * Returns a new list holding just the non-loopback IPv6 addresses in their original order; an
 * input with none yields an empty list. IpInfo lists are returned as given.
 */
package com.heytap.ipswitcher.strategy

import java.net.Inet6Address
import java.net.InetAddress
import java.util.ArrayList

import okhttp3.httpdns.IpInfo

/**
 * IP_6_ONLY只返回IP6地址列表
 */
class IP6OnlyStrategy:IPStrategy {
    override fun filterAddressList(inetAddresses: List<InetAddress>): List<InetAddress> {
       val list = ArrayList<InetAddress>()
       for (address in inetAddresses) {
           if (address is Inet6Address && !address.isLoopbackAddress) {
               list.add(address)
           }
       }
       return list
    }

    override fun parseAddressList(inetAddresses: List<IpInfo>): List<IpInfo> {
        return inetAddresses
    }

}
