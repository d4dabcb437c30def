/*
 * Passes both address lists through unchanged, returning the same list instances, so resolver
 * order and IPv6 entries are kept.
 */
package com.heytap.ipswitcher.strategy

import java.net.InetAddress

import okhttp3.httpdns.IpInfo

class DefaultStrategy:IPStrategy {
    override fun filterAddressList(inetAddresses: List<InetAddress>): List<InetAddress> {
        return inetAddresses
    }

    override fun parseAddressList(inetAddresses: List<IpInfo>): List<IpInfo> {
        return inetAddresses
    }

}
