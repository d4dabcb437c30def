/*
 * Supplies fixed development and release DNS server strings, statically callable from Java.
 */
package com.heytap.taphttp.env

object DnsServerRk {
    @JvmStatic
    fun dnsServerRkDev(): String {
        return "YOUR_DNS_SERVER_RK_DEV"
    }

    @JvmStatic
    fun dnsServerRkRel(): String {
        return "YOUR_DNS_SERVER_RK_REL"
    }
}
