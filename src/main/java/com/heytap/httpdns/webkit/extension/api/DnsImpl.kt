/*
 * Resolves a host, with or without a port, through HeyCenter and turns each returned record's
 * addresses into DnsInfo entries. Both public overloads wrap their arguments in a DnsIndex and
 * share the private lookup.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.common.Logger
import com.heytap.common.util.isValidIP
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.nearx.taphttp.core.HeyCenter

class DnsImpl(
        private val heyCenter: HeyCenter
) : DnsNearX {

    private val logger: Logger by lazy {
        heyCenter.logger
    }

    companion object {
        const val TAG = "DnsNearX"
    }

    override fun lookup(host: String, port: Int): List<DnsInfo> {
        return lookup(DnsIndex(host, port))
    }

    override fun lookup(host: String): List<DnsInfo> {
        return lookup(DnsIndex(host))
    }

    private fun lookup(dnsIndex: DnsIndex): List<DnsInfo> {
        // The lambda passed to heyCenter.lookup logs and supplies an empty list. A null or empty
        // result from the call gives the caller an empty list, never null.
        val dnsList = heyCenter.lookup(dnsIndex.host, dnsIndex.port) {
            logger.i(TAG, "fall back to local dns")
            listOf()
        }
        if (dnsList.isNullOrEmpty()) {
            logger.i(TAG, "http dns lookup is empty")
            return emptyList()
        }
        logger.i(TAG, "http dns lookup size: ${dnsList.size}")

        val resultList = mutableListOf<DnsInfo>()
        dnsList.forEach { dns->
            // only a valid IP keeps its ttl
            val ttl = if (dns.ip.isValidIP()) {
                dns.ttl
            } else {
                0L
            }
            // For example, a record with two inet addresses yields two DnsInfo entries that differ
            // only in ip. Addresses whose hostAddress is null are skipped.
            dns.inetAddressList?.forEach {inetAddress->
                inetAddress.hostAddress?.let {
                    resultList.add(DnsInfo(it, ttl, dns.weight, dns.port))
                }
            }
        }
        return resultList
    }
}
