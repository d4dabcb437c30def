package com.heytap.okhttp.extension.util

import com.heytap.common.bean.TimeStat
import java.net.InetSocketAddress
import okhttp3.Call
import okhttp3.Response
import okhttp3.internal.connection.RealCall

/**
 *@Desc
 */
object ResponseExtFunc {

    /**
     * 获取请求的耗时统计
     */
    @Deprecated(message = "replace by CallFunc")
    fun Call?.getTimeStat(): TimeStat? {
        // Non-RealCall implementations and a null receiver both yield null instead of throwing.
        return (this as? RealCall)?.timeStat
    }

    /**
     * 获取连接的 IP 地址
     * @receiver Call
     * @return String？
     */
    @Deprecated(message = "replace by CallFunc")
    fun Call.getConnectIpAddress(): String? {
        // Returns "" rather than null when the call is not a RealCall or has no address, so
        // callers cannot tell those cases apart from an empty value.
        return (this as? RealCall)?.connectIpAddress ?: ""
    }

    /**
     * 复制请求的耗时统计给到 [Response]
     * @receiver Call
     * @param response Response?
     */
    @JvmStatic
    fun Call?.copyTimeStat(response: Response?) {
        val call = this
        // Copies the call's stat into the response's attach info; nothing happens when the
        // response or its attach info is null.
        response?.attachInfo()?.copyTimeStat(with(CallExtFunc) { call.getTimeStat() })
    }

    /**
     * 获取连接时间（只包括最终的连接）
     */
    fun Response.getConnectSocketTime(): Long? {
        // Null when the response carries no attach info or no time stat, so absence differs from a
        // zero duration.
        return attachInfo()?.timeStat?.socketTime()
    }

    /**
     * 获取TLS握手时间（只包括最终的连接）
     */
    fun Response.getConnectTlsTime(): Long? {
        return attachInfo()?.timeStat?.tlsTime()
    }

    /**
     * 获取SocketAddress
     * @receiver Response
     * @return InetSocketAddress?
     */
    fun Response.socketAddress(): InetSocketAddress? {
        return attachInfo()?.socketAddress()
    }

    /**
     * 获取远程服务器的 IP 地址
     * @receiver Response
     * @return String？
     */
    fun Response.getConnectIpAddress(): String? {
        return attachInfo()?.connectIpAddress
    }

    /**
     * 获取本次请求 DNS 全部 远程ips
     * @receiver Response
     * @return List<String>？
     */
    fun Response.getResolvedRemoteIps(): List<String>? {
        return attachInfo()?.resolvedRemoteIps
    }

}
