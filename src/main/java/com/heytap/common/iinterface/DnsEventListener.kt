/*
 * Callbacks that announce changed IP lists, unit settings, or white-listed hosts.
 */
package com.heytap.common.iinterface

interface DnsEventListener {
    fun notifyIPListChange(host: String, ips: List<String>)
    fun notifyDnUnitChange(host: String, dnUnit: String)
    fun notifyWhiteListChange(hosts: List<String?>)
}
