/*
 * Wraps an OkHttp EventListener so that each lifecycle callback is passed on to an optional inner
 * listener and an optional CallTrackHelper, and most callbacks also go to an optional
 * INetworkEvent dispatcher, then feed per-call timing and statistics. callStart attaches a
 * CallStat from HttpStatHelper to the call, and the later callbacks read it back through
 * getCallStat, so stat work is skipped when no CallStat was attached. Phase durations (DNS,
 * connect, TLS, request, response headers) are taken from the call's time stat and kept in fields
 * of this listener. recordH2Time appends them as one entry to the httpStat lists, and
 * redirectReset clears them between attempts. Calls end through responseHeadersEnd (non-redirect
 * codes), callEnd (body timing) or callFailed.
 */
package com.heytap.okhttp.extension

import android.os.SystemClock

import com.heytap.common.Event
import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.ICall
import com.heytap.common.iinterface.INetworkEvent
import com.heytap.common.util.default
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import com.heytap.nearx.taphttp.statitics.bean.ExtraTime
import com.heytap.okhttp.extension.track.CallTrackHelper
import com.heytap.okhttp.extension.util.CallExtFunc
import com.heytap.okhttp.extension.util.CallExtFunc.getCallStat
import com.heytap.okhttp.extension.util.CallExtFunc.getConnectRouteType
import com.heytap.okhttp.extension.util.CallExtFunc.getQuicRtt
import com.heytap.okhttp.extension.util.CallExtFunc.getTargetIp
import com.heytap.okhttp.extension.util.CallExtFunc.getTimeStat
import com.heytap.okhttp.extension.util.CallExtFunc.setNetworkType
import com.heytap.okhttp.extension.util.CallExtFunc.setQuicRtt
import com.heytap.okhttp.extension.util.RequestExtFunc.setLastResponseCode
import com.heytap.okhttp.extension.util.RequestExtFunc.setTargetIP

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * EventListener stub.
 * @param dispatcher  network event dispatcher
 * @param statHelper  Stat helper
 * @param eventListener the default eventListener.
 */
class EventListenerStub(
        val eventListener: EventListener?,
        val dispatcher: INetworkEvent?,
        val statHelper: HttpStatHelper?
) : EventListener() {

    /**
     * Tracking is only set up when a stat helper exists, so every trackHelper call is a no-op
     * without one.
     */
    private val trackHelper: CallTrackHelper? =
        if (statHelper != null) CallTrackHelper(statHelper) else null
    /**
     * Each holds the latest duration of its phase for the current attempt; a nonzero old value
     * marks a repeated phase, whose new duration is also written into extraTime.
     */
    private var dnsTime = 0L
    private var connectTime = 0L
    private var tlsTime = 0L
    private var requestTime = 0L
    private var responseHeaderTime = 0L
    /**
     * Collects durations of repeated phases; its string form is appended to httpStat.extraTimes
     * when a connection is acquired or fails, and it is then reset.
     */
    private var extraTime: ExtraTime = ExtraTime()

    /**
     * The adapter answers tag lookups from the call's request each time they are made, so the
     * dispatcher sees the request's current tags.
     */
    private fun toICall(call: Call): ICall {
        return object : ICall {
            override fun <T : Any> tag(type: Class<out T>): T? {
                return call.request().tag(type)
            }
        }
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        eventListener?.callStart(call)
        dispatcher?.onEvent(Event.CALL_START, toICall(call))
        trackHelper?.callStart(call)
        // Timing starts before the CallStat is created, so dnsStart and later callbacks find a
        // running time stat.
        call.getTimeStat()?.start()
        val url = call.request().url
        // A CallStat returned here is attached to the call; if the helper is absent or returns
        // null, every later getCallStat is null and all stat updates are skipped.
        statHelper?.callStart(url.host, url.encodedPath, call.request().networkType())
            ?.apply {
                call.setCallStat(this)
            }
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        eventListener?.callEnd(call)
        dispatcher?.onEvent(Event.CALL_END, toICall(call))
        trackHelper?.callEnd(call)
        call.getTimeStat()?.end()
        val callStat = getCallStat(call)
        // Body time is end minus start, for example 1250 - 1000 = 250 ms, and it goes to the QUIC
        // or HTTP stat according to the protocol recorded at connection acquisition.
        callStat?.apply stat@{
            if (isQuic(commonStat.protocol)) {
                call.getTimeStat()?.apply {
                    quicStat.quicBodyTime = responseBodyEndTime - responseBodyStartTime
                    statHelper?.callQuicBody(this@stat, true)
                }
            } else {
                call.getTimeStat()?.apply {
                    httpStat.bodyTime = responseBodyEndTime - responseBodyStartTime
                    statHelper?.callHttpBody(this@stat, true)
                }
            }
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        eventListener?.callFailed(call, ioe)
        dispatcher?.onEvent(Event.CALL_FAILED, toICall(call), ioe)
        trackHelper?.callFailed(call, ioe)
        call.getTimeStat()?.end()
        val callStat = getCallStat(call)
        callStat?.apply stat@{
            statHelper?.callException(this, ioe)
            call.getTimeStat()?.apply {
                // The request time is recomputed and the response header time zeroed before
                // recordH2Time takes its snapshot, so the failed attempt gets an entry with no
                // header time.
                requestTime = responseHeadersStartTime - requestHeadersStartTime
                responseHeaderTime = 0
                recordH2Time(this@stat)
            }
            // The failure is reported as a failed end and then as a failed body, on the QUIC or
            // HTTP side according to the stored protocol.
            statHelper?.callEnd(this, false)
            if (isQuic(commonStat.protocol)) {
                statHelper?.callQuicBody(this, false)
            } else {
                statHelper?.callHttpBody(this, false)
            }
        }
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        eventListener?.requestHeadersStart(call)
        dispatcher?.onEvent(Event.REQUEST_HEADER_START, toICall(call))
        trackHelper?.requestHeadersStart(call)
        call.getTimeStat()?.requestHeadersStart()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        eventListener?.requestHeadersEnd(call, request)
        dispatcher?.onEvent(Event.REQUEST_HEADER_END, toICall(call), request)
        trackHelper?.requestHeadersEnd(call, request)
        call.getTimeStat()?.requestHeadersEnd()
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        eventListener?.requestBodyStart(call)
        dispatcher?.onEvent(Event.REQUEST_BODY_START, toICall(call))
        trackHelper?.requestBodyStart(call)
        call.getTimeStat()?.requestBodyStart()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        eventListener?.requestBodyEnd(call, byteCount)
        dispatcher?.onEvent(Event.REQUEST_BODY_END, toICall(call), byteCount)
        trackHelper?.requestBodyEnd(call, byteCount)
        call.getTimeStat()?.requestBodyEnd()
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        eventListener?.dnsStart(call, domainName)
        dispatcher?.onEvent(Event.DNS_START, toICall(call), domainName)
        trackHelper?.dnsStart(call, domainName)
        call.getTimeStat()?.dnsStart()
        // This may later be replaced by the resolved host name in connectionAcquired.
        getCallStat(call)?.quicStat?.quicDomain = domainName
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        eventListener?.dnsEnd(call, domainName, inetAddressList)
        dispatcher?.onEvent(Event.DNS_END, toICall(call), domainName, inetAddressList)
        trackHelper?.dnsEnd(call, domainName, inetAddressList)
        call.getTimeStat()?.dnsEnd()
        getCallStat(call)?.apply {
            call.getTimeStat()?.apply {
                // For example, a first lookup of 30 ms only sets dnsTime to 30; a second lookup of
                // 45 ms also sets extraTime.dns to 45, and dnsTime becomes 45.
                val curDns = dnsEndTime - dnsStartTime
                if (dnsTime > 0) {
                    extraTime.dns = curDns
                }
                dnsTime = curDns
                quicStat.quicDnsTime = curDns
            }
        }
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        eventListener?.connectStart(call, inetSocketAddress, proxy)
        dispatcher?.onEvent(
                Event.CONNECTION_START,
                toICall(call),
                inetSocketAddress,
                proxy
        )
        trackHelper?.connectStart(call, inetSocketAddress, proxy)
        call.getTimeStat()?.socketStart()
        // The QUIC RTT is cleared at each connect attempt, so connectFailed does not report a
        // value from an earlier attempt.
        call.setQuicRtt(0)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        eventListener?.connectionAcquired(call, connection)
        // The network type is stored on the call before the dispatcher and the tracker are
        // notified.
        call.setNetworkType(connection.route().address().network)
        dispatcher?.onEvent(
                Event.CONNECTION_ACQUIRED,
                toICall(call),
                connection.route().socketAddress ?: ""
        )
        trackHelper?.connectionAcquired(call, connection)
        // The target IP comes from the route's socket address and falls back through default()
        // when that address is null.
        val targetIp = connection.route().socketAddress.address?.hostAddress.default()

        getCallStat(call)?.apply {
            commonStat.targetIp = targetIp
            commonStat.protocol = connection.protocol().name.default()
            // Extra times are flushed and reset here, so each acquired connection gets its own
            // entry in extraTimes.
            httpStat.extraTimes.add(extraTime.toString())
            extraTime.reset()
            statHelper?.connAcquire(
                    this,
                    connection.route().socketAddress.address?.hostAddress.default(),
                    DnsType.typeOf(connection.route().dnsType.default()),
                    connection.route().address().network
            )
            connection.route().socketAddress.address?.hostName?.let {
                this.quicStat.quicDomain = it
            }
        }

        // The IP is also stored on the request itself through the request extension.
        call.request().apply {
            setTargetIP(targetIp)
        }
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        eventListener?.connectionReleased(call, connection)
        dispatcher?.onEvent(Event.CONNECTION_RELEASED, toICall(call), connection)
        trackHelper?.connectionReleased(call, connection)
    }

    override fun connectEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        eventListener?.connectEnd(call, inetSocketAddress, proxy, protocol)
        dispatcher?.onEvent(
                Event.CONNECTION_END,
                toICall(call),
                inetSocketAddress,
                proxy,
                protocol ?: Any(),
                call.request().url.toString()
        )
        trackHelper?.connectEnd(call, inetSocketAddress, proxy, protocol)
        call.getTimeStat()?.socketEnd()
        call.getCallStat()?.also {
            call.getTimeStat()?.apply {
                // Follows the same pattern as dnsEnd: a repeated connect phase also goes into
                // extraTime.connect, and the latest value is mirrored into quicConnectTime.
                val curConnectTime = socketEndTime - socketStartTime
                if (connectTime > 0) {
                    extraTime.connect = curConnectTime
                }
                connectTime = curConnectTime
                it.quicStat.quicConnectTime = curConnectTime
            }
        }
    }

    override fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
            ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        eventListener?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        dispatcher?.onEvent(Event.CONNECTION_FAILED, toICall(call), inetSocketAddress, proxy, ioe)
        trackHelper?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        call.getTimeStat()?.connectFailed()

        call.getCallStat()?.apply {
            // No connection was acquired here, so the target IP comes from what was stored on the
            // call, and an empty string is used if none was stored.
            commonStat.targetIp = call.getTargetIp().orEmpty()
            // This checks the protocol stored by a previous acquisition, before the next line
            // overwrites it with the attempted protocol or "HTTP".
            if (isQuic(commonStat.protocol)) {
                quicStat.quicRtt = call.getQuicRtt() ?: 0L
            }
            commonStat.protocol = protocol?.name ?: "HTTP"
            httpStat.extraTimes.add(extraTime.toString())
            extraTime.reset()
            statHelper?.connFailed(
                    this,
                    inetSocketAddress.address?.hostAddress.default(),
                    DnsType.typeOf(call.getConnectRouteType().default()),
                    ioe
            )
        }
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        eventListener?.secureConnectStart(call)
        dispatcher?.onEvent(Event.SECURE_CONNECT_START, toICall(call))
        trackHelper?.secureConnectStart(call)
        call.getTimeStat()?.tlsStart()
    }

    /**
     * This open overload adds tlsResume, which only reaches the tracker; the superclass and the
     * inner listener get the two-argument form.
     */
    open fun secureConnectEnd(call: Call, handshake: Handshake?, tlsResume: Int? = -1) {
        super.secureConnectEnd(call, handshake)
        eventListener?.secureConnectEnd(call, handshake)
        dispatcher?.onEvent(
                Event.SECURE_CONNECT_END,
                toICall(call),
                handshake ?: Any(),
                call.request().url.toString()
        )
        trackHelper?.secureConnectEnd(call, handshake, tlsResume)
        call.getTimeStat()?.tlsEnd()
        call.getCallStat()?.also {
            call.getTimeStat()?.apply {
                // Repeated TLS phases go into extraTime.tls; unlike DNS and connect, the TLS time
                // is not copied into quicStat.
                val curTlsTime = tlsEndTime - tlsStartTime
                if (tlsTime > 0) {
                    extraTime.tls = curTlsTime
                }
                tlsTime = curTlsTime
            }
        }
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        eventListener?.responseHeadersStart(call)
        dispatcher?.onEvent(Event.RESPONSE_HEADER_START, toICall(call))
        trackHelper?.responseHeadersStart(call)
        call.getTimeStat()?.responseHeadersStart()
        getCallStat(call)?.apply {
            call.getTimeStat()?.apply {
                // The request time runs from the start of the request headers to the start of the
                // response headers, for example 500 - 420 = 80 ms.
                requestTime = responseHeadersStartTime - requestHeadersStartTime
            }
        }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        eventListener?.responseHeadersEnd(call, response)
        dispatcher?.onEvent(Event.RESPONSE_HEADER_END, toICall(call), response)
        trackHelper?.responseHeadersEnd(call, response)
        call.getTimeStat()?.responseHeadersEnd()
        // The status code is stored on the request even when no CallStat is attached.
        call.request().setLastResponseCode(response.code.default())
        getCallStat(call)?.apply stat@{
            val responseCode = response.code.default()
            statHelper?.callResponseHeadersEnd(this, responseCode)
            call.getTimeStat()?.apply {
                if (isQuic(commonStat.protocol)) {
                    // For QUIC, the header time spans from the start of the request headers to the
                    // end of the response headers, and the QUIC part is closed as a success at
                    // this point.
                    quicStat.quicHeaderTime = responseHeadersEndTime - requestHeadersStartTime
                    statHelper?.callQuicEnd(this@stat, true)
                }
                responseHeaderTime = responseHeadersEndTime - requestHeadersStartTime
            }

            //  300 <= code <= 399 ==> redirect.
            if (responseCode !in 300..399) {
                recordH2Time(this)
                statHelper?.callEnd(this, true)
                this.bodyException = true
            }
        }
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        eventListener?.responseBodyStart(call)
        dispatcher?.onEvent(Event.RESPONSE_BODY_START, toICall(call))
        trackHelper?.responseBodyStart(call)
        call.getTimeStat()?.responseBodyStart()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        eventListener?.responseBodyEnd(call, byteCount)
        dispatcher?.onEvent(Event.RESPONSE_BODY_END, toICall(call), byteCount)
        trackHelper?.responseBodyEnd(call, byteCount)
        call.getTimeStat()?.responseBodyEnd()
    }

    /**
     * This callback goes to the inner listener and the tracker, but not to the dispatcher.
     */
    override fun newSteam(call: Call) {
        super.newSteam(call)
        eventListener?.newSteam(call)
        trackHelper?.newSteam(call)
        getCallStat(call)?.apply {
            if (commonStat.protocols.size > 1 ) {
                //  两种协议都尝试了，就，记录下
                recordH2Time(this)
                // After the snapshot, the durations and QUIC fields are cleared so the next
                // attempt starts its measurements from zero.
                redirectReset(this)
            }
        }
    }

    // 连接socket结束；
    override fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress,proxy: Proxy) {
        super.connectSocketEnd(call, inetSocketAddress, proxy)
        // As with newSteam, the dispatcher is not notified here and no timing is recorded.
        this.eventListener?.connectSocketEnd(call, inetSocketAddress, proxy)
        this.trackHelper?.connectSocketEnd(call, inetSocketAddress, proxy)
    }

    private fun getCallStat(call: Call) = call.getCallStat()

    private fun Call.setCallStat(callStat: CallStat) {
        // The with block makes CallExtFunc the innermost receiver, so the call goes to its
        // setCallStat instead of back into this private extension.
        with(CallExtFunc) { this@setCallStat.setCallStat(callStat) }
    }

    private fun isQuic(protocol: String?): Boolean {
        // The match ignores case, and a null protocol gives false.
        return protocol.equals("QUIC", true)
    }

    /**
     * Each list gets one value per call of this method, so entries with the same index across the
     * lists belong to the same attempt.
     */
    private fun recordH2Time(stat: CallStat) {
        stat.apply {
            httpStat.dnsTimes.add(dnsTime)
            httpStat.connectTimes.add(connectTime)
            httpStat.tlsTimes.add(tlsTime)
            httpStat.requestTimes.add(requestTime)
            httpStat.responseHeaderTimes.add(responseHeaderTime)
        }
    }

    /**
     * Zeroing the fields keeps the next attempt's first DNS, connect or TLS measurement out of
     * extraTime, and quicStartTime restarts at the current uptime.
     */
    private fun redirectReset(stat: CallStat) {
        dnsTime = 0
        connectTime = 0
        tlsTime = 0
        requestTime = 0
        responseHeaderTime = 0
        extraTime.reset()
        stat.commonStat.protocol = ""
        stat.quicStat.quicStartTime = SystemClock.uptimeMillis()
        stat.quicStat.quicDnsTime = 0
        stat.quicStat.quicConnectTime = 0
        stat.quicStat.quicHeaderTime = 0
        stat.quicStat.quicErrorMessage.clear()
    }

}
