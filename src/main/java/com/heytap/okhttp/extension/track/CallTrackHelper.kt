/*
 * Collects per-call network timings and connection details from OkHttp call events and reports
 * them as one tracking record. callStart seeds the common fields, and newSteam opens a fresh retry
 * record and connection record for each attempt. The DNS, connect, TLS, request and response
 * callbacks stamp start times, derive durations, append them to per-attempt lists and move the
 * current stage, and streamFailed files a failed attempt against that stage. callEnd or
 * callFailed, together with the optional TCP and QUIC race results, clear bits in a pending mask.
 * Whichever of them clears the last bit calls track, which sends every collected value through the
 * adapter if the rate helper allows an upload; no field is reset afterwards, so an instance holds
 * the data of a single call.
 */
package com.heytap.okhttp.extension.track

import android.os.Build
import android.os.SystemClock
import com.heytap.common.Logger
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.manager.DeviceInfo
import com.heytap.common.util.default
import com.heytap.nearx.net.track.TrackAdapter
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatRateHelper
import com.heytap.okhttp.extension.track.bean.CallStage
import com.heytap.okhttp.extension.track.bean.ConnInfo
import com.heytap.okhttp.extension.track.bean.ConnRetry
import com.heytap.okhttp.extension.track.bean.RaceInfo
import com.heytap.okhttp.extension.track.bean.RaceQuicInfo
import com.heytap.okhttp.extension.track.bean.RaceTcpInfo
import com.heytap.okhttp.extension.track.bean.RetryRquest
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
 * Takes its logger, context, SDK caller, rate helper and device info from the given stat helper at
 * construction; only the apk info service is fetched later.
 */
class CallTrackHelper(private val statHelper: HttpStatHelper) {
    private val logger: Logger = statHelper.logger
    private val trackAdapter: TrackAdapter = TrackAdapter.create(statHelper.context, statHelper.statisticSdkCaller, logger)
    private var statRateHelper: StatRateHelper = statHelper.statRateHelper
    private val deviceInfo: DeviceInfo? = statHelper.deviceInfo
    /**
     * Looked up from the service registry only when callStart first reads the package name; if it
     * is null, a null package name is passed on.
     */
    private val apkInfo by lazy { HeyCenter.getService(IApkInfo::class.java) }

    private val TAG = "CallTrackHelper"
    /**
     * Each start/duration pair works the same way: the Start callback stamps the start, the End
     * callback derives the duration, the single value keeps only the latest one and the matching
     * list keeps one entry per occurrence.
     */
    private var dnsStartTime: Long = 0
    private var dnsTime: Long = 0
    private var connectStartTime: Long = 0
    private var connectTime: Long = 0
    private var tlsStartTime: Long = 0
    private var tlsTime: Long = 0
    /**
     * Starts at -1 and is overwritten by the resume value from secureConnectEnd, which may be
     * null; it is reported only when the connection was not reused.
     */
    private var tlsReuse: Int? = -1
    private var requestHeadersStartTime: Long = 0
    private var requestHeadersTime: Long = 0
    private val requestHeadersTimeList = mutableListOf<Long>()
    private var requestBodyStartTime: Long = 0
    private var requestBodyTime: Long = 0
    private val requestBodyTimeList = mutableListOf<Long>()
    private var responseHeadersStartTime: Long = 0
    private var responseHeadersTime: Long = 0
    private val responseHeadersTimeList = mutableListOf<Long>()
    private var responseBodyStartTime: Long = 0
    private var responseBodyTime: Long = 0
    private val responseBodyTimeList = mutableListOf<Long>()
    private var requestTime: Long = 0
    private val requestTimeList = mutableListOf<Long>()
    private val tlsTimeList = mutableListOf<Long>()
    private val connTimeList = mutableListOf<Long>()
    private var callStartTime: Long = 0
    /**
     * Starts at -1 so the first newSteam brings it to 0, which makes it a count of extra attempts;
     * for example, three streams give 2.
     */
    private var retryCount = -1
    /**
     * newSteam appends one ConnInfo and one RetryRquest each time, so both lists line up with the
     * attempts, and connInfo and retryRquest point at the latest entries.
     */
    private val connInfoList = mutableListOf<ConnInfo>()
    private val retryInfoList = mutableListOf<RetryRquest>()
    private var retryRquest: RetryRquest? = null
    private var connInfo: ConnInfo? = null
    /**
     * Latest per-address attempt inside the current ConnInfo, created in connectStart and closed
     * out by connectEnd or connectFailed.
     */
    private var connRetry: ConnRetry? = null
    /**
     * Set by raceStart and never cleared, so every later connect attempt carries raceInfo.
     */
    private var isRace = false
    private var carrierType = ""
    private var raceInfo: RaceInfo? = null
    /**
     * Updated by each phase's start callback and read by streamFailed and connectFailed to tell
     * where a failure happened.
     */
    private var stage = CallStage.UNKNWON.value()
    // pending flags: bit 0 call not yet ended, bit 1 quic race running, bit 2 tcp race running; tracked once all are cleared
    private var callend: Int = 1
    private var destIp = ""
    /**
     * Failed addresses within the current attempt, reset by newSteam; totalFailedIpCount and
     * totalConnCount keep counting across attempts.
     */
    private var failedIpCount = 0
    private var totalFailedIpCount = 0
    private var totalConnCount = 0
    private var raceStartTime: Long = 0
    private var connRetryStartTime: Long = 0
    private var protocolStr = ""
    private var tlsVersion: String? = null
    private var retryStartTime: Long = 0

    fun callStart(call: Call) {
        logger.d(TAG, "callStart:" + call.request().url)
        callStartTime = SystemClock.uptimeMillis()
        // A null device info yields the string "null" here, because toString is called on a
        // nullable value.
        carrierType = deviceInfo?.carrierNameIfWifi.toString()
        //公共字段添加
        trackAdapter.add("method", call.request().method)
                .add("sdk_version", "4.9.3.7")
                .add("path", call.request().url.encodedPath.default())
                .add("package_name", apkInfo?.packageName())
                .add("os_version", Build.VERSION.RELEASE)
                .add("model", Build.MODEL)
                .add("network_type", deviceInfo?.networkType)
                .add("network_connected", deviceInfo?.isConnectNet.toString())
                .add("carrier", carrierType)
                .add("domain", call.request().url.host)
    }
    /**
     * Opens a new attempt: bumps retryCount, resets the per-attempt failed count and connect
     * start, and appends fresh retry and connection records.
     */
    fun newSteam(call: Call) {
        logger.d(TAG, "newSteam:" + call.request().url)
        retryCount += 1
        retryStartTime = SystemClock.uptimeMillis()
        failedIpCount = 0
        // Zeroed so that the next connectStart takes its own time as the start of this attempt's
        // connect.
        connectStartTime = 0
        retryRquest = RetryRquest().also { retryInfoList.add(it) }
        connInfo = ConnInfo().also {
            it.carrier = carrierType
            it.is_race = false
            // Stays true when the attempt gets a pooled connection and connectStart never fires
            // for it; connectStart sets it to false.
            it.is_reuse = true
            connInfoList.add(it)
        }
    }

    /**
     * Connection failure details go into the current ConnInfo only when the failure came during
     * socket or TLS connect, while the last retry record always gets the elapsed time, the
     * exception and the stage.
     */
    fun streamFailed(call: Call, e: Exception) {
        logger.d(TAG, "streamFailed " + call.request().url + ",start recover judge:" + e.detail())
        if (CallStage.SOKCET_CONNECT.value() == stage || CallStage.TLS_CONNECT.value() == stage) {
            // Measured from the first connectStart of this attempt, so it spans every address
            // tried; for example, a first connectStart at 100 and a failure at 250 give 150.
            connectTime = SystemClock.uptimeMillis() - connectStartTime
            connTimeList.add(connectTime)
            connInfo?.conn_time = connectTime
            connInfo?.conn_success = false
            connInfo?.conn_ex_name = e.javaClass.name
            connInfo?.conn_ex_message = e.message
            connInfo?.conn_ex_cause_name = e.cause?.javaClass?.name
            connInfo?.conn_ex_cause_message = e.cause?.message
            connInfo?.failed_ip_count = failedIpCount
        }
        // Cleared so that the next connect is timed afresh.
        connectStartTime = 0
        retryInfoList.lastOrNull()?.let {
            it.retry_time = SystemClock.uptimeMillis() - retryStartTime
            it.retry_ex_name = e.javaClass.name
            it.retry_ex_message = e.message
            it.retry_ex_cause_name = e.cause?.javaClass?.name
            it.retry_ex_cause_message = e.cause?.message
            it.request_success = false
            it.retry_ex_stage = stage
        }
    }

    fun dnsStart(call: Call, domainName: String) {
        logger.d(TAG, "dnsStart " + call.request().url)
        dnsStartTime = SystemClock.uptimeMillis()
        // Marks the DNS stage, which streamFailed and connectFailed read if a failure follows.
        stage = CallStage.NDS.value()
    }

    fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        logger.d(TAG, "dnsEnd " + call.request().url)
        // Only the latest lookup's duration is kept; DNS has no list.
        dnsTime = SystemClock.uptimeMillis() - dnsStartTime
    }

    /**
     * Starts one address attempt: keeps the attempt-wide connect start if it is already set,
     * stamps a per-address start, marks the connection as not reused and appends a ConnRetry to
     * the current ConnInfo.
     */
    fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?) {
        logger.d(TAG, "connectStart " + call.request().url)
        destIp = inetSocketAddress.address.hostAddress
        connRetryStartTime = SystemClock.uptimeMillis()
        // Only the first address tried in an attempt sets this; for example, connectStart at 100,
        // a failure, then connectStart at 160 leaves it at 100.
        if (connectStartTime == 0L) {
            connectStartTime = connRetryStartTime
        }
        connInfo?.let { info ->
            info.dest_ip = destIp
            info.is_reuse = false
            connRetry = ConnRetry().also {
                // Once a race has started, each connect attempt carries the race info object.
                if (isRace) {
                    it.race_extra = raceInfo
                }
                info.conn_retry_list.add(it)
            }
        }
        retryRquest?.retry_dest_ip = destIp
        stage = CallStage.SOKCET_CONNECT.value()
    }

    /**
     * Only logs.
     */
    fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?) {
        logger.d(TAG, "connectSocketEnd " + call.request().url)
    }

    fun secureConnectStart(call: Call) {
        logger.d(TAG, "secureConnectStart " + call.request().url)
        tlsStartTime = SystemClock.uptimeMillis()
        stage = CallStage.TLS_CONNECT.value()
    }

    /**
     * The duration is counted from secureConnectStart, and the TLS version is null when no
     * handshake is given.
     */
    fun secureConnectEnd(call: Call, handshake: Handshake?, resume: Int?) {
        logger.d(TAG, "secureConnectEnd " + call.request().url)
        tlsTime = SystemClock.uptimeMillis() - tlsStartTime
        tlsTimeList.add(tlsTime)
        tlsVersion = getTlsVersion(handshake)
        tlsReuse = resume
    }

    /**
     * Completes the attempt's connect; continuing the earlier example with an end at 200,
     * connectTime is 100, conn_retry_time is 200 − 160 = 40, and with one failed address
     * conn_count becomes 2.
     */
    fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?) {
        logger.d(TAG, "connectEnd " + call.request().url)
        // A null protocol gives the string "null".
        protocolStr = protocol.toString()
        connectTime = SystemClock.uptimeMillis() - connectStartTime
        connTimeList.add(connectTime)
        totalConnCount += 1
        connInfo?.conn_time = connectTime
        connInfo?.conn_success = true
        connInfo?.failed_ip_count = failedIpCount
        retryRquest?.conn_count = failedIpCount + 1
        connRetry?.conn_retry_time = SystemClock.uptimeMillis() - connRetryStartTime
    }

    /**
     * Counts the failed address in both the per-attempt and total counters and closes out the
     * current ConnRetry with the error and the stage; the protocol is updated only when one is
     * given.
     */
    fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?, ioe: IOException) {
        logger.d(TAG, "connectFailed " + call.request().url + " ex " + ioe.detail())
        protocol?.let { protocolStr = it.toString() }
        failedIpCount += 1
        totalFailedIpCount += 1
        totalConnCount += 1
        connRetry?.also {
            it.conn_retry_time = SystemClock.uptimeMillis() - connRetryStartTime
            it.conn_retry_success = false
            it.conn_retry_ex_name = ioe.javaClass.name
            it.conn_retry_ex_message = ioe.message
            it.conn_retry_ex_cause_name = ioe.cause?.javaClass?.name
            it.conn_retry_ex_cause_message = ioe.cause?.message
            it.conn_retry_ex_stage = stage
        }
        // Here the count equals the failures so far, whereas connectEnd adds one for the address
        // that succeeded.
        retryRquest?.conn_count = failedIpCount
        connInfo?.conn_success = false
        connInfo?.failed_ip_count = failedIpCount
    }

    /**
     * Fills the address and protocol from the acquired connection, which also covers pooled
     * connections where no connect callbacks fire; a missing route gives the string "null".
     */
    fun connectionAcquired(call: Call, connection: Connection) {
        logger.d(TAG, "connectionAcquired " + call.request().url)
        destIp = connection.route()?.socketAddress?.address?.hostAddress.toString()
        protocolStr = connection.protocol().toString()
        connInfo?.dest_ip = destIp
        connInfo?.conn_success = true
        retryRquest?.retry_dest_ip = destIp
    }

    /**
     * Only logs.
     */
    fun connectionReleased(call: Call, connection: Connection) {
        logger.d(TAG, "connectionReleased " + call.request().url)
    }

    fun requestHeadersStart(call: Call) {
        logger.d(TAG, "requestHeadersStart " + call.request().url)
        // Copied again from destIp, which holds the address of the latest connect attempt or
        // acquired connection.
        retryRquest?.retry_dest_ip = destIp
        requestHeadersStartTime = SystemClock.uptimeMillis()
        stage = CallStage.WRITE_HEADER.value()
    }

    fun requestHeadersEnd(call: Call, request: Request) {
        logger.d(TAG, "requestHeadersEnd " + call.request().url)
        // The list gains one entry per header write, so it holds one entry per exchange that sent
        // headers.
        requestHeadersTime = SystemClock.uptimeMillis() - requestHeadersStartTime
        requestHeadersTimeList.add(requestHeadersTime)
    }

    fun requestBodyStart(call: Call) {
        logger.d(TAG, "requestBodyStart " + call.request().url)
        requestBodyStartTime = SystemClock.uptimeMillis()
        stage = CallStage.WRITE_BODY.value()
    }

    fun requestBodyEnd(call: Call, byteCount: Long) {
        logger.d(TAG, "requestBodyEnd " + call.request().url)
        requestBodyTime = SystemClock.uptimeMillis() - requestBodyStartTime
        requestBodyTimeList.add(requestBodyTime)
        // The body size is added under request_body_size as a decimal string.
        trackAdapter.add("request_body_size", byteCount.toString())
    }

    fun responseHeadersStart(call: Call) {
        logger.d(TAG, "responseHeadersStart " + call.request().url)
        responseHeadersStartTime = SystemClock.uptimeMillis()
        // Spans from the start of the header write to the start of reading response headers, so it
        // includes the body upload and the server wait; for example, headers starting at 500 and
        // response headers at 820 give 320.
        requestTime = responseHeadersStartTime - requestHeadersStartTime
        requestTimeList.add(requestTime)
        stage = CallStage.READ_HEADER.value()
    }

    fun responseHeadersEnd(call: Call, response: Response) {
        logger.d(TAG, "responseHeadersEnd " + call.request().url)
        responseHeadersTime = SystemClock.uptimeMillis() - responseHeadersStartTime
        responseHeadersTimeList.add(responseHeadersTime)
        // Defaults to an empty string when the response has no such header.
        val ipSource = response.header("X-IP-Source", "")
        trackAdapter.add("response_code", response.code.toString())
        trackAdapter.add("X-IP-Source", ipSource)
    }

    fun responseBodyStart(call: Call) {
        logger.d(TAG, "responseBodyStart " + call.request().url)
        responseBodyStartTime = SystemClock.uptimeMillis()
        stage = CallStage.READ_BODY.value()
    }

    fun responseBodyEnd(call: Call, byteCount: Long) {
        logger.d(TAG, "responseBodyEnd " + call.request().url)
        responseBodyTime = SystemClock.uptimeMillis() - responseBodyStartTime
        responseBodyTimeList.add(responseBodyTime)
        trackAdapter.add("response_body_size", byteCount.toString())
    }

    /**
     * Closes the last retry record, adds the success fields and clears bit 0 of the pending mask;
     * without a race the mask goes from 1 to 0 and track runs at once.
     */
    fun callEnd(call: Call) {
        logger.d(TAG, "callEnd " + call.request().url)
        //retry
        retryInfoList.lastOrNull()?.let {
            it.retry_time = SystemClock.uptimeMillis() - retryStartTime
            // On success, retry details are reported only when more than one stream was opened,
            // that is, when retryCount is above 0.
            if (retryCount > 0) trackAdapter.add("retry_extra", jsonReplace(retryInfoList.toString()))
        }

        val callTime = SystemClock.uptimeMillis() - callStartTime
        trackAdapter.add("call_success", "true").add("call_time", callTime.toString())
        // xor toggles the bit rather than clearing it, so callEnd and callFailed together must
        // fire once per call; a second end event would set bit 0 again and track would not run.
        callend = callend xor 1
        if (callend == 0) {
            track()
        }
    }

    /**
     * Mirrors callEnd, but it reports retry details whenever any attempt exists, and it adds the
     * exception text and the value of type(ioe) under response_code.
     */
    fun callFailed(call: Call, ioe: Throwable) {
        logger.d(TAG, "callFailed " + call.request().url + " ex " + ioe.detail())
        retryInfoList.lastOrNull()?.let {
            it.retry_time = SystemClock.uptimeMillis() - retryStartTime
            trackAdapter.add("retry_extra", jsonReplace(retryInfoList.toString()))
        }
        val callTime = SystemClock.uptimeMillis() - callStartTime
        trackAdapter.add("call_exception", ioe.toString()).add("response_code", type(ioe)).add("call_success", "false").add("call_time", callTime.toString())
        callend = callend xor 1
        if (callend == 0) {
            track()
        }
    }

    /**
     * Returns without reporting when the rate helper refuses an upload; otherwise it adds the
     * timings, lists, counters and connection fields, calls save on the rate helper and sends the
     * record.
     */
    private fun track() {
        if (!statRateHelper.canUpload()) {
            return
        }
        trackAdapter.add("dns_time", dnsTime.toString())
                .add("connect_time", connectTime.toString())
                .add("connect_time_list", jsonReplace(connTimeList.toString()))
                .add("tls_time", tlsTime.toString())
                .add("tls_time_list", jsonReplace(tlsTimeList.toString()))
                .add("write_header_time", requestHeadersTime.toString())
                .add("write_header_time_list", jsonReplace(requestHeadersTimeList.toString()))
                .add("write_body_time", requestBodyTime.toString())
                .add("write_body_time_list", jsonReplace(requestBodyTimeList.toString()))
                .add("request_time", requestTime.toString())
                .add("request_time_list", jsonReplace(requestTimeList.toString()))
                .add("read_header_time", responseHeadersTime.toString())
                .add("read_header_time_list", jsonReplace(responseHeadersTimeList.toString()))
                .add("read_body_time", responseBodyTime.toString())
                .add("read_body_time_list", jsonReplace(responseBodyTimeList.toString()))
                .add("dest_ip", destIp)
                .add("protocol", protocolStr)
                .add("conn_extra", jsonReplace(connInfoList.toString()))
                .add("is_race", isRace.toString())
                .add("total_failed_ip_count", totalFailedIpCount.toString())
                .add("total_conn_count", totalConnCount.toString())
                .add("retry_count", retryCount.toString())
                .add("is_reuse", connInfo?.is_reuse.toString())
                .add("tls_version", tlsVersion)
                .add("tap_glsb_key", deviceInfo?.tapGlsbKey)

        // This is also true when connInfo is null, because the check compares against true.
        if (connInfo?.is_reuse != true) {
            trackAdapter.add("tls_resume", tlsReuse?.toString())
        }
        statRateHelper.save()
        // Sends the accumulated fields under fixed event identifiers.
        trackAdapter.track(20214, "10000", "10012")
    }

    /**
     * Marks the current connection record and the helper as racing, and starts the clock that both
     * race results measure their cost from.
     */
    fun raceStart(call: Call) {
        logger.d(TAG, "raceStart ")
        raceStartTime = SystemClock.uptimeMillis()
        raceInfo = RaceInfo() //初始化race信息
        connInfo?.is_race = true
        isRace = true
    }

    fun raceTcpStart(call: Call) {
        logger.d(TAG, "raceTcpStart " + call.request().url)
        // Sets bit 2 so that track waits for raceTcpResult; for example, with both races started
        // the mask is 1|4|2 = 7, callEnd makes it 6, the TCP result 2 and the QUIC result 0, which
        // triggers track.
        callend = callend or 4
    }

    fun raceQuicStart(call: Call, connectTimeout: Int) {
        logger.d(TAG, "raceQuicStart  " + call.request().url + "connectTimeout: " + connectTimeout)
        // Sets bit 1, which raceQuicResult clears again.
        callend = callend or 2
    }

    /**
     * Names the winner only on success, replaces any earlier TCP info with the cost since
     * raceStart, and adds the exception details when an exception is given.
     */
    fun raceTcpResult(call: Call, success: Boolean, e: Throwable?, protocol: Protocol?) {
        logger.d(TAG, "raceTcpResult " + call.request().url + " success= " + success + "  protocol= " + protocol?.name?.default() + "   ex " + e?.detail())
        raceInfo?.let {
            //处理 winner
            if (success) {
                it.winner = protocol?.name?.default()
            }
            //处理 tcpInfo
            it.tcp = RaceTcpInfo().also { tcp ->
                tcp.tcp_cost = (SystemClock.uptimeMillis() - raceStartTime)
            }
            e?.let { exception ->
                it.tcp?._ex_happen = true
                it.tcp?.tcp_ex_name = exception.javaClass.name
                it.tcp?.tcp_ex_message = exception.message
                it.tcp?.tcp_ex_cause_name = exception.cause?.javaClass?.name
                it.tcp?.tcp_ex_cause_message = exception.cause?.message
            }
        }
        // Clears bit 2; if callEnd and the QUIC result have already come, this triggers track.
        callend = callend xor 4
        if (callend == 0) {
            track()
        }
    }

    /**
     * Counterpart of raceTcpResult; because both results set the winner on success, whichever
     * successful result comes last decides the winner.
     */
    fun raceQuicResult(call: Call, success: Boolean, e: Throwable?) {
        logger.d(TAG, "raceQuicResult " + call.request().url + " success= " + success + "   ex " + e?.detail())
        raceInfo?.let {
            //处理 winner
            if (success) {
                it.winner = "quic"
            }
            //处理 quicInfo
            it.quic = RaceQuicInfo().also { quic ->
                quic.quic_cost = (SystemClock.uptimeMillis() - raceStartTime)
            }
            e?.let { exception ->
                it.quic?._ex_happen = true
                it.quic?.quic_ex_name = exception.javaClass.name
                it.quic?.quic_ex_message = exception.message
                it.quic?.quic_ex_cause_name = exception.cause?.javaClass?.name
                it.quic?.quic_ex_cause_message = exception.cause?.message
            }
        }
        // Clears bit 1 set by raceQuicStart; same toggle rule as the tcp result, so start and
        // result must come in pairs.
        callend = callend xor 2
        if (callend == 0) {
            track()
        }
    }

    /**
     * Null when the handshake or its TLS version is null.
     */
    fun getTlsVersion(shake: Handshake?): String? {
        return shake?.tlsVersion?.javaName
    }

    /**
     * Returns the cipher suite's javaName, or null when there is no handshake.
     */
    fun getCipherSuite(shake: Handshake?): String? {
        return shake?.cipherSuite?.javaName
    }
}
