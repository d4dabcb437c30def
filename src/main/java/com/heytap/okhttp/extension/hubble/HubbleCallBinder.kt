/*
 * Times each stage of one HTTP call (DNS, connect, response header, whole call) and reports counts
 * and durations to HubbleCache under a key built from network type, carrier, request method,
 * destination IP and host. Start hooks store a timestamp in a field and the matching success hook
 * subtracts it, then passes the duration to WeakNetDetectManager for delay checks. DNS events use
 * dnsKey, while connect, header and call events use callKey. callKey is set by onConnectStart for
 * a new connection or by connectionAcquired for a pooled one, so those events depend on one of
 * them having run first.
 */
package com.heytap.okhttp.extension.hubble

import com.heytap.common.manager.DeviceInfo
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.okhttp.extension.hubble.weaknet.WeakNetDetectManager
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import okhttp3.Call
import okhttp3.Connection

class HubbleCallBinder(val statHelper: HttpStatHelper) {

    private val logger = statHelper.getLogger()

    private val deviceInfo: DeviceInfo = statHelper.getDeviceInfo()

    /**
     * Start fields hold System.currentTimeMillis values, so a start of 1000 and a success at 1350
     * report 350 ms.
     */
    private var callStartTime = 0L
    private var headerStartTime = 0L
    private var dnsStartTime = 0L

    private var connectStartTime = 0L

    /**
     * Set only in onCallStart; onCallSuc ends bandwidth detection only when this is true.
     */
    private var isTriggerBandWidthDetect = false

    /**
     * Both keys stay empty until a DNS or connect event builds them, and onCallFailed reads an
     * empty callKey as a failure before any connection.
     */
    private var callKey = ""
    private var dnsKey = ""

    /**
     * These are refreshed whenever a key is built and are passed on at call end; protocol is set
     * only in connectionAcquired, so it stays empty if no connection was acquired.
     */
    private var networkType = ""
    private var isp = ""
    private var protocol = ""

    fun onCallStart() {
        logger.d("HubbleLog", "HubbleCallBinder:onCallStart")
        callStartTime = System.currentTimeMillis()
        // With no manager instance the result is false and no bandwidth detection runs.
        isTriggerBandWidthDetect =
            WeakNetDetectManager.getInstance(logger)?.checkAndStartCalculationBandwidth(callStartTime) ?: false
    }

    fun onCallSuc() {
        val curTime = System.currentTimeMillis()
        val callTm = curTime - callStartTime
        HubbleCache.onCallSuc(callKey, callTm, logger)
        if (isTriggerBandWidthDetect) {
            WeakNetDetectManager.getInstance(logger)?.endBandwidthDetect(callTm, curTime, networkType, isp, protocol)
        }
    }

    fun onCallFailed(call: Call, ioe: IOException) {
        // If the call fails before a connection and DNS already started, the failure counts
        // against dnsKey and the weak-net failure check is skipped. Otherwise a key with an empty
        // IP is built from the request.
        if (callKey.isEmpty()) {
            if (dnsKey.isNotEmpty()) {
                HubbleCache.onCallFail(dnsKey, logger)
                return
            }
            val method = call.request().method
            networkType = deviceInfo.networkType
            isp = deviceInfo.carrierNameIfWifi.toString()
            val host = call.request().url.host
            callKey = HubbleCache.getKeyAndCacheEntity(networkType, isp, method, "", host)
        }
        HubbleCache.onCallFail(callKey, logger)
        val curTime = System.currentTimeMillis()
        val callTm = curTime - callStartTime
        WeakNetDetectManager.getInstance(logger)?.checkFailReason(ioe, callTm, curTime, networkType, isp, protocol)
    }

    fun onHeaderStart() {
        headerStartTime = System.currentTimeMillis()
        HubbleCache.onHeaderStart(callKey, logger)
    }

    fun onDnsStart(call: Call) {
        val method = call.request().method
        networkType = deviceInfo.networkType
        isp = deviceInfo.carrierNameIfWifi.toString()
        val host = call.request().url.host
        // The IP is not known yet, so the key has an empty IP, the same key onCallFailed builds
        // for the same network, carrier, method and host.
        dnsKey = HubbleCache.getKeyAndCacheEntity(networkType, isp, method, "", host)
        dnsStartTime = System.currentTimeMillis()
        HubbleCache.onDnsStart(dnsKey, logger)
    }

    fun onDnsEnd(inetAddressList: List<InetAddress>) {
        // An empty address list counts as a DNS failure, and no time is recorded.
        if (inetAddressList.isNotEmpty()) {
            val curTime = System.currentTimeMillis()
            val dnsTm = curTime - dnsStartTime
            HubbleCache.onDnsSuc(dnsKey, dnsTm, logger)
            WeakNetDetectManager.getInstance(logger)?.checkDnsTimeDelay(dnsTm, curTime)
        } else {
            HubbleCache.onDnsFail(dnsKey, logger)
        }
    }

    fun onConnectStart(call: Call, inetSocketAddress: InetSocketAddress) {
        val method = call.request().method
        networkType = deviceInfo.networkType
        isp = deviceInfo.carrierNameIfWifi.toString()
        val host = call.request().url.host
        val destIp = inetSocketAddress.address.hostAddress
        // The resolved IP is part of the key, so one host reached through two addresses gets two
        // entries; a later connect attempt overwrites the key.
        callKey = HubbleCache.getKeyAndCacheEntity(networkType, isp, method, destIp, host)
        connectStartTime = System.currentTimeMillis()
        HubbleCache.onConnectStart(callKey, logger)
    }

    fun onConnectSuc() {
        val curTime = System.currentTimeMillis()
        val connectTm = curTime - connectStartTime
        HubbleCache.onConnectSuc(callKey, connectTm, logger)
        WeakNetDetectManager.getInstance(logger)?.checkConnectTimeDelay(connectTm, curTime)
    }

    fun onConnectFail() {
        HubbleCache.onConnectFail(callKey, logger)
    }

    fun onHeaderSuc() {
        val curTime = System.currentTimeMillis()
        val headerTm = curTime - headerStartTime
        HubbleCache.onHeaderSuc(callKey, headerTm, logger)
        WeakNetDetectManager.getInstance(logger)?.checkHeaderTimeDelay(headerTm, curTime)
    }

    /**
     * The [Connection.route] is often not known up front. Even if we re-uses a connection from the
     * connection pool, this will be the route that was used last time.
     * 即connectSuc未必一定回调
     */
    fun connectionAcquired(call: Call, connection: Connection) {
        // Recorded before the early return, so the protocol is known at call end even when
        // onConnectStart set the key.
        protocol = connection.protocol().name
        // A set key means onConnectStart already built it for this connection, and it is kept.
        if (callKey.isNotEmpty()) {
            logger.d("HubbleLog", "HubbleCallBinder: connectionAcquired: callKey.isNotEmpty callKey = $callKey")
            return
        }
        logger.d("HubbleLog", "HubbleCallBinder: connectionAcquired")
        val method = call.request().method
        networkType = deviceInfo.networkType
        isp = deviceInfo.carrierNameIfWifi.toString()
        val host = call.request().url.host
        // A pooled connection has no connect event, so the IP comes from its route; a null address
        // becomes the text "null" in the key.
        val ip = connection.route().socketAddress.address?.hostAddress.toString()
        callKey = HubbleCache.getKeyAndCacheEntity(networkType, isp, method, ip, host)
    }
}
