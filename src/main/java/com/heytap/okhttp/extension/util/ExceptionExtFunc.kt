/*
 * Wraps a failure in an ExIOException that records the route's resolved IP and, when the call
 * carries timing stats, its socket and TLS connect times.
 */
package com.heytap.okhttp.extension.util

import com.heytap.common.bean.TimeStat
import java.io.IOException
import java.net.InetAddress
import okhttp3.Call
import okhttp3.Route

/**
 * Describe:异常扩展
 */
object ExceptionExtFunc {

    public fun createExIOException(exception: Exception, route: Route, call: Call): IOException {
        val exIOException = ExIOException(exception)
        val address: InetAddress = route.socketAddress.address
        val ip = address.hostAddress
        exIOException.lastConnectIp = ip
        val timeStat: TimeStat? = with(ResponseExtFunc) { call.getTimeStat() }
        // Without a TimeStat on the call, the connect times stay unset.
        timeStat?.let {
            exIOException.setConnectTime(it.socketTime(), it.tlsTime())
        }
        return exIOException
    }
}
