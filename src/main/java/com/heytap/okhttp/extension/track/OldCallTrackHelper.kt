/*
 * Turns OkHttp call lifecycle events into network timing statistics and passes them to an optional
 * HttpStatHelper. Each callback first marks a phase on the call's timeStat. When a CallStat is
 * attached to the call, it then works out phase durations into helper fields, and recordH2Time
 * appends those to the CallStat's httpStat lists. The CallStat is created in callStart, and all
 * later statistics are skipped when none is attached. The duration fields and extraTime belong to
 * the helper instance, not to the call, so they carry over between attempts until redirectReset
 * clears them.
 */
package com.heytap.okhttp.extension.track

import android.os.SystemClock

import com.heytap.common.bean.DnsType
import com.heytap.common.util.default
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import com.heytap.nearx.taphttp.statitics.bean.ExtraTime
import com.heytap.okhttp.extension.util.RequestExtFunc
import com.heytap.okhttp.extension.util.callStat
import com.heytap.okhttp.extension.util.connectRouteType
import com.heytap.okhttp.extension.util.networkType
import com.heytap.okhttp.extension.util.quicRtt
import com.heytap.okhttp.extension.util.targetIp
import com.heytap.okhttp.extension.util.timeStat

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

import okhttp3.Call
import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * 处理Http请求生命周期
 */
@Suppress("unused")
@Deprecated("")
class OldCallTrackHelper(private val statHelper: HttpStatHelper?) {

    /**
     * Time from request headers start to response headers start, set in responseHeadersStart and
     * again in callFailed.
     */
    private var requestTime: Long = 0L

    private var dnsTime: Long = 0L

    private var connectTime: Long = 0L

    private var tlsTime: Long = 0L

    private var responseHeaderTime: Long = 0L

    /**
     * Holds a phase duration measured again while that phase's field is already above zero. It is
     * written into extraTimes as a string and reset when a connection is acquired or fails.
     */
    private var extraTime: ExtraTime = ExtraTime()

    /**
     * timeStat starts even when no CallStat can be made. If statHelper is null or its callStart
     * returns null, nothing is attached, and every statistics branch below does nothing for this
     * call.
     */
    fun callStart(call: Call) {
        call.timeStat?.start()
        val url = call.request().url
        statHelper?.run {
            callStart(url.host,
                url.encodedPath,
                call.request().networkType())?.let {
                call.setCallStat(it)
            }
        }
    }

    /**
     * Runs only when more than one protocol has been recorded. It saves the current attempt's five
     * durations as one entry, then clears them for the next stream.
     */
    fun newSteam(call: Call) {
        val callStat = call.getCallStat()
        if (callStat != null && callStat.commonStat.protocols.size > 1) {
            callStat.recordH2Time()
            callStat.redirectReset()
        }
    }

    fun dnsStart(call: Call, domainName: String) {
        call.timeStat?.dnsStart()
        call.getCallStat()?.apply {
            quicStat.quicDomain = domainName
        }
    }

    fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        call.timeStat?.dnsEnd()
        call.getCallStat()?.apply {
            call.timeStat?.run {
                // For example, dnsStart at 100 ms and dnsEnd at 130 ms give 30. If an earlier
                // lookup already set dnsTime, the 30 also goes to extraTime.dns, and dnsTime is
                // replaced either way.
                val time = dnsEndTime - dnsStartTime
                // 重复的DNS耗时记入额外耗时
                if (dnsTime > 0) {
                    extraTime.dns = time
                }
                dnsTime = time
                quicStat.quicDnsTime = time
            }
        }

    }

    fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?) {
        call.timeStat?.socketStart()
        // Cleared on every connect attempt, so connectFailed reads only the RTT of the attempt
        // that failed.
        call.quicRtt = 0L
    }

    fun secureConnectStart(call: Call) {
        call.timeStat?.tlsStart()
    }

    fun secureConnectEnd(call: Call, handshake: Handshake?) {
        call.timeStat?.tlsEnd()
        call.callStat?.apply {
            call.timeStat?.run {
                // Same rule as DNS: a second handshake's duration also goes to extraTime.tls.
                val time = tlsEndTime - tlsStartTime
                if (tlsTime > 0) {
                    extraTime.tls = time
                }
                tlsTime = time
            }
        }
    }

    fun connectEnd(call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy?,
        protocol: Protocol?) {
        call.timeStat?.socketEnd()

        call.callStat?.apply {
            call.timeStat?.run {
                // Same rule as DNS: a second connect's duration also goes to extraTime.connect.
                val time = socketEndTime - socketStartTime
                if (connectTime > 0) {
                    extraTime.connect = time
                }
                connectTime = time
                quicStat.quicConnectTime = time
            }
        }
    }

    fun connectFailed(call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy?,
        protocol: Protocol?,
        ioe: IOException) {
        call.timeStat?.connectFailed()
        call.callStat?.run {
            commonStat.targetIp =
                call.targetIp ?: ""

            // The protocol is checked before it is overwritten below, so the RTT is kept when the
            // earlier value was a QUIC variant.
            if (isQuic(commonStat.protocol)) {
                quicStat.quicRtt = call.quicRtt ?: 0L
            }
            commonStat.protocol = protocol?.name ?: "HTTP"
            // Flushes the repeated-phase times gathered so far into this CallStat, then clears
            // them for the next connection.
            this.httpStat.extraTimes.add(extraTime.toString())
            extraTime.reset()
            statHelper?.connFailed(this,
                inetSocketAddress.address?.hostAddress.default(),
                DnsType.typeOf(call.connectRouteType.default()),
                ioe)

        }
    }

    fun connectionAcquired(call: Call, connection: Connection) {
        // Set before the CallStat check, so the network type is recorded even for untracked calls.
        call.networkType = connection.route().address.network
        val targetIp = connection.route().socketAddress.address?.hostAddress.default()
        call.getCallStat()?.let { callStat ->
            callStat.commonStat.targetIp = targetIp
            callStat.commonStat.protocol = connection.protocol()?.name.default()
            callStat.httpStat.extraTimes.add(extraTime.toString())
            extraTime.reset()
            statHelper?.connAcquire(callStat,
                connection.route().socketAddress.address?.hostAddress.default(),
                DnsType.typeOf(connection.route().dnsType.default()),
                connection.route().address.network)
            connection.route().socketAddress.address?.hostName?.let {
                callStat.quicStat.quicDomain = it
            }
        }
        // Runs outside the CallStat block, so the request always gets the route's IP, or the
        // default when the address is null.
        RequestExtFunc.setTargetIP(call.request(), targetIp)
    }

    fun requestHeadersStart(call: Call) {
        call.timeStat?.requestHeadersStart()
    }

    fun requestHeadersEnd(call: Call, request: Request) {
        call.timeStat?.requestHeadersEnd()
    }

    fun requestBodyStart(call: Call) {
        call.timeStat?.requestBodyStart()
    }

    fun requestBodyEnd(call: Call, byteCount: Long) {
        call.timeStat?.requestBodyEnd()
    }

    fun responseHeadersStart(call: Call) {
        call.timeStat?.responseHeadersStart()
        // requestTime is worked out only for tracked calls, so untracked calls leave the previous
        // value in place.
        if (call.getCallStat() != null) {
            call.timeStat?.let { timeStat ->
                requestTime = timeStat.responseHeadersStartTime - timeStat.requestHeadersStartTime
            }
        }
    }

    fun responseHeadersEnd(call: Call, response: Response) {
        call.timeStat?.responseHeadersEnd()
        RequestExtFunc.setLastResponseCode(call.request(), response.code.default())
        call.getCallStat()?.let { callStat ->
            val code = response.code.default()
            statHelper?.callResponseHeadersEnd(callStat, code)
            call.timeStat?.let { timeStat ->
                if (isQuic(callStat.commonStat.protocol)) {
                    callStat.quicStat.quicHeaderTime =
                        timeStat.responseHeadersEndTime - timeStat.requestHeadersStartTime
                    statHelper?.callQuicEnd(callStat, true)
                }
                // Measured from request headers start, so it includes the request phase. For
                // example, a start at 200 and an end at 450 give 250.
                responseHeaderTime = timeStat.responseHeadersEndTime - timeStat.requestHeadersStartTime
            }
            // 非重定向响应时结束本次统计
            if (code < 300 || code > 399) {
                // A 302 skips this block and the redirect attempt keeps collecting. A 200 or 404
                // records the durations and reports the end here, before the body is read.
                callStat.recordH2Time()
                statHelper?.callEnd(callStat, true)
                callStat.bodyException = true
            }
        }
    }

    fun responseBodyStart(call: Call) {
        call.timeStat?.responseBodyStart()
    }

    fun responseBodyEnd(call: Call, byteCount: Long) {
        call.timeStat?.responseBodyEnd()
    }

    fun callEnd(call: Call) {
        call.timeStat?.end()
        call.getCallStat()?.let { callStat ->
            if (isQuic(callStat.commonStat.protocol)) {
                call.timeStat?.let { timeStat ->
                    callStat.quicStat.quicBodyTime =
                        timeStat.responseBodyEndTime - timeStat.responseBodyStartTime
                    statHelper?.callQuicBody(callStat, true)
                }
            } else {
                call.timeStat?.let { timeStat ->
                    callStat.httpStat.bodyTime =
                        timeStat.responseBodyEndTime - timeStat.responseBodyStartTime
                    statHelper?.callHttpBody(callStat, true)
                }
            }
        }
    }

    fun callFailed(call: Call, ioe: IOException) {
        call.timeStat?.end()
        call.getCallStat()?.let { callStat ->
            statHelper?.callException(callStat, ioe)
            call.timeStat?.let { timeStat ->
                requestTime = timeStat.responseHeadersStartTime - timeStat.requestHeadersStartTime
                // A failed attempt records a response header time of zero in the entry appended
                // just below.
                responseHeaderTime = 0L
                callStat.recordH2Time()
            }
            // Reported as unsuccessful, followed by a failed body report for the matching
            // protocol.
            statHelper?.callEnd(callStat, false)
            if (isQuic(callStat.commonStat.protocol)) {
                statHelper?.callQuicBody(callStat, false)
            } else {
                statHelper?.callHttpBody(callStat, false)
            }
        }
    }

    private fun Call.getCallStat(): CallStat? = callStat

    private fun Call.setCallStat(callStat: CallStat) {
        this.callStat = callStat
    }

    /**
     * Case-insensitive match on four QUIC/HTTP3 spellings. A null protocol gives false, because
     * Kotlin's nullable equals accepts null.
     */
    private fun isQuic(protocol: String?): Boolean {
        return protocol.equals("QUIC", true) || protocol.equals("h3", true) ||
            protocol.equals("HTTP3", true) || protocol.equals("HTTP_3", true)
    }

    /**
     * Appends one value to each of five lists, so an index across them always refers to the same
     * attempt.
     */
    private fun CallStat.recordH2Time() {
        httpStat.dnsTimes.add(dnsTime)
        httpStat.connectTimes.add(connectTime)
        httpStat.tlsTimes.add(tlsTime)
        httpStat.requestTimes.add(requestTime)
        httpStat.responseHeaderTimes.add(responseHeaderTime)
    }

    /**
     * Clears both the helper's own duration fields and this CallStat's protocol and QUIC fields.
     * The QUIC start time restarts from the device's uptime clock.
     */
    private fun CallStat.redirectReset() {
        dnsTime = 0L
        connectTime = 0L
        tlsTime = 0L
        requestTime = 0L
        responseHeaderTime = 0L
        extraTime.reset()
        commonStat.protocol = ""
        quicStat.quicStartTime = SystemClock.uptimeMillis()
        quicStat.quicDnsTime = 0L
        quicStat.quicConnectTime = 0L
        quicStat.quicHeaderTime = 0L
        quicStat.quicErrorMessage.clear()
    }

    /**
     * This hook and the three after it accept events but record nothing.
     */
    fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?) {
    }

    fun connectionReleased(call: Call, connection: Connection) {
    }

    fun requestEnd(call: Call, isSuccess: Boolean) {
    }

    fun responseEnd(call: Call, isSuccess: Boolean, response: Response?) {
    }
}
