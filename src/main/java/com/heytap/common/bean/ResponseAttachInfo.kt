/*
 * Holds per-response connection details (timing, TLS cipher suite and version, connected socket,
 * resolved addresses) and turns addresses into IP strings.
 */
package com.heytap.common.bean

import java.net.InetSocketAddress

class ResponseAttachInfo {
    var timeStat: TimeStat = TimeStat()
    var cipherSuite: String? = null
    var tlsVersion: String? = null
    var socket: InetSocketAddress? = null
    var socketAddresses: List<InetSocketAddress>? = null
    

    fun copy(): ResponseAttachInfo {
        return ResponseAttachInfo().apply { 
            // Inside apply, the bare timeStat is the new object's, so it is filled from this
            // object's; cipherSuite, tlsVersion and socketAddresses are not carried over.
            timeStat.copy(this@ResponseAttachInfo.timeStat)
            socket = this@ResponseAttachInfo.socket
        }
    }

    fun copyTimeStat(timeStat: TimeStat?) {
        this.timeStat.copy(timeStat)
    }

    /**
     * 获取连接的地址
     */
    fun socketAddress():InetSocketAddress? {
        return socket
    }

    /**
     * 获取连接成功的 IP 字符串
     *
     * 注意：不转换 IPv4-mapped IPv6 格式
     */
    fun getConnectIpAddress(): String? {
        // Returns null when no socket is set or its address is unresolved.
        val address = socket?.address ?: return null
        return address.hostAddress
    }

    /**
     * 获取域名解析到的所有 IP 地址列表
     *
     * @return 所有解析到的 IP 地址列表，如果没有数据则返回空列表
     */
    fun getResolvedRemoteIps(): List<String> {
        val list = ArrayList<String>()
        // A null list yields an empty result; unresolved entries are skipped.
        socketAddresses?.forEach { address ->
            address.address?.hostAddress?.let { list.add(it) }
        }
        return list
    }
}
