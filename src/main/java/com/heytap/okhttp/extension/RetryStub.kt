/*
 * Decides, per request, whether OkHttp follows redirects and retries on connection failure,
 * preferring the BoolConfig values in the RequestAttachInfo tag over the client's own settings. On
 * connect-related IOExceptions it keeps a retry count on the request and compares it with the
 * larger of the HttpDns and RetryLogic limits for the host. For 389 and 399 responses it builds
 * the request to resend, at most once per attach-info record, and changeRouteForRetry then points
 * the routes at the IP named in TAP-RETRY-IP. It also evicts pooled connections for an address
 * after 5xx responses or I/O failures.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.BoolConfig
import com.heytap.common.bean.HTTP_399_RETRY
import com.heytap.common.bean.RequestAttachInfo
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.util.MathUtils
import com.heytap.common.util.default
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isValidIP
import com.heytap.common.util.isValidIpv6
import com.heytap.common.util.textToByteV4
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.util.RequestExtFunc
import com.heytap.okhttp.extension.util.getAttachInfo
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import okhttp3.Address
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.connection.RouteException
import okhttp3.internal.connection.RouteSelector

class RetryStub {

    companion object {
        /**
         * 判断重定向
         */
        @JvmStatic
        fun followRedirects(request: Request, client: OkHttpClient): Boolean {
            return request.tag(RequestAttachInfo::class.java)?.run {
                // NONE means the tag holds no override, so the client's setting decides; any other
                // value gives true only when it is TRUE.
                if (followRedirectsKeep == BoolConfig.NONE) {
                    //bu baocun
                    client.followRedirects()
                } else {
                    followRedirectsKeep == BoolConfig.TRUE
                }
            } ?: client.followRedirects()
        }

        /**
         * 判断 ssl 重定向
         */
        @JvmStatic
        fun followSslRedirects(request: Request, client: OkHttpClient): Boolean {
            return request.tag(RequestAttachInfo::class.java)?.run {
                if (followSslRedirectsKeep == BoolConfig.NONE) {
                    client.followSslRedirects()
                } else {
                    followSslRedirectsKeep == BoolConfig.TRUE
                }
            } ?: client.followSslRedirects()
        }

        /**
         * 判断是否允许 retry
         */
        @JvmStatic
        fun retryOnConnectionFailure(request: Request, client: OkHttpClient): Boolean {
            // Same resolution as the redirect checks, but the attach info is read through
            // getAttachInfo instead of request.tag.
            return request.getAttachInfo()?.run {
                if (retryOnConnectionFailureKeep == BoolConfig.NONE) {
                    client.retryOnConnectionFailure()
                } else {
                    retryOnConnectionFailureKeep == BoolConfig.TRUE
                }
            } ?: client.retryOnConnectionFailure()
        }

        @JvmStatic
        fun canRecover(
            heyCenter: HeyCenter?,
            connection: RealConnection?,
            chain: Interceptor.Chain,
            exception: IOException
        ): Boolean {
            // Only exceptions whose message contains "connect", or unknown-host failures, count as
            // recoverable; any other exception returns false without touching the retry count.
            if ((exception.message != null && exception.message!!.contains("connect")) || exception is UnknownHostException) {
                val logger = heyCenter?.logger
                val request = chain.request()
                //判断重试次数
                val retryTimes = RequestExtFunc.getRetryTime(request)
                val maxRetry: Int? =
                    heyCenter?.getComponent(HttpDns::class.java)?.getMaxRetryTime(request.url.host)
                val isRetry: Int? = heyCenter?.getComponent(RetryLogic::class.java)?.isRetry(request.url.host)
                // Takes the larger limit when both exist, otherwise whichever one is present, else
                // 0; e.g. maxRetry 2 and isRetry 3 give 3, and with neither component present
                // maxNum 0 blocks every retry.
                val maxNum: Int = 
                    if (maxRetry != null && isRetry != null) {
                        maxOf(maxRetry, isRetry)
                    } else maxRetry ?: isRetry ?: 0

                // With retryTimes 3 and maxNum 3 no retry is allowed; with retryTimes 2 the stored
                // count becomes 3 and true is returned.
                if (retryTimes >= maxNum) {
                    return false
                }
                val retryTime = retryTimes + 1
                RequestExtFunc.setRetryTime(request, retryTime)
                logger?.d(
                    "RetryStub Custom",
                    "enterRetry start ,number $retryTime of retry times , url is ${request.url}"
                )
                // The incremented count and the retry status are recorded through RequestExtFunc
                // against this request, so the next canRecover call compares against the new
                // count.
                RequestExtFunc.setRetryStatus(request)
                connection?.noNewExchanges() //不走老的链接
                return true
            }
            return false
        }

        /**
         * 将请求选择的节点ip修改为 TAP-RETRY-IP 中指定的 ip 节点. 非 399 的情况不处理
         */
        fun changeRouteForRetry(
            request: Request,
            routeSelection: RouteSelector.Selection?,
            selectedRoute: Route?
        ): RouteSelector.Selection? {
            val lastCode = request.tag(RequestAttachInfo::class.java)?.lastCode
            // Only acts when the previous code recorded in the attach info was 399; a missing tag
            // or any other code returns null and leaves route selection as it is.
            if (lastCode == null || lastCode != 399) return null
            //检查是否包含 TAP-RETRY-IP
            val retryIps =
                request.header("TAP-RETRY-IP")
            val requestAttachInfo = request.tag(RequestAttachInfo::class.java)
            val retry399: HTTP_399_RETRY? = requestAttachInfo?.retry_399

            // A 399 record whose retryTime is already above zero means the single allowed retry
            // was used, so the call is aborted; otherwise the record is marked as used before any
            // route is changed.
            if (retry399 != null && retry399.retryTime > 0) {
                throw InterruptedIOException("399 cant't retry more than once")
            }
            retry399?.retryTime = 1

            val changedRoutes = mutableListOf<Route>()
            if (retryIps != null) {
                // Only the first comma-separated entry is used; if it is not a valid IP, null is
                // returned and the normal routes stay.
                val splitIps = retryIps.split(",")
                val retryIp = splitIps.firstOrNull()
                if (retryIp == null || !retryIp.isValidIP()) {
                    return null
                }

                // Every route of the current selection is rewritten when a selection exists; only
                // when there is none is the single selectedRoute rewritten.
                routeSelection?.all?.let {
                    return@let it.map { route ->
                        convertRoute(route, retryIp)
                    }
                }?.let {
                    changedRoutes.addAll(it)
                } ?: selectedRoute?.let {
                    changedRoutes.add(convertRoute(it, retryIp))
                }
            }

            // An empty list (no header, or neither a selection nor a route) yields null so the
            // caller keeps its normal selection.
            return if (changedRoutes.isNotEmpty()) {
                RouteSelector.Selection(changedRoutes)
            } else {
                null
            }
        }


        /**
         * Keeps the address and proxy and replaces only the socket address, and only for direct
         * routes; IPv4 text is turned into bytes paired with the original host name, IPv6 is
         * resolved from the literal by getByName.
         */
        private fun convertRoute(route: Route, ip: String): Route {
            val address = route.address
            val hostName = address.url.host
            val routeProxy = route.proxy
            val routeSocket = route.socketAddress
            val socketAddress = if (routeProxy.type() == Proxy.Type.DIRECT) {
                val inetAddress = run {
                    when {
                        ip.isIpv4() -> {
                            InetAddress.getByAddress(hostName, ip.textToByteV4())
                        }
                        ip.isValidIpv6() -> {
                            InetAddress.getByName(ip)
                        }
                        else -> null
                    }
                }
                // The original port is kept, e.g. a route on port 443 stays on 443 with the new
                // IP.
                InetSocketAddress(inetAddress, routeSocket.port)
            } else routeSocket
            return Route(address, routeProxy, socketAddress)
        }

        /**
         * Picks one valid IP from a comma-separated header value using
         * MathUtils.random(ipList.size) as the index; null or empty input, or no valid entries,
         * yields null.
         */
        private fun getRetryIp(ipHeaderValue: String?) =
            if (ipHeaderValue.isNullOrEmpty()) {
                null
            } else {
                val ipList = ipHeaderValue.split(",").filter {
                        if (it.isValidIP()) it.trim().isNotEmpty() else false
                    }.toList()
                if (ipList.isEmpty()) {
                    null
                } else {
                    ipList[MathUtils.random(ipList.size)]
                }
            }

        @JvmStatic
        fun evictWhenServerError(response: Response?, okHttpClient: OkHttpClient, address: Address?) {
            // Only codes of 500 and above with a known address evict that address's pooled
            // connections, so later attempts do not reuse them.
            if (response != null &&
                response.code >= 500 &&
                address != null
            ) {
                okHttpClient.connectionPool.evict(address)
            }
        }

        @JvmStatic
        fun evictWhenException(exception: Exception, okHttpClient: OkHttpClient, address: Address?) {
            // A RouteException or any IOException evicts the address's pooled connections; other
            // exceptions, or a null address, do nothing.
            if ((exception is RouteException || exception is IOException) &&
                address != null
            ) {
                okHttpClient.connectionPool.evict(address)
            }
        }

        @JvmStatic
        fun buildRetryRequest(
            heyCenter: HeyCenter?,
            connection: RealConnection?,
            route: Route?,
            userResponse: Response
        ): Request? {
            val logger = heyCenter?.logger
            val request = userResponse.request
            val httpDns = heyCenter?.getComponent(HttpDns::class.java)
            val code = userResponse.code
            // Only 389 and 399 produce a retry request; every other code falls through to null.
            when (code) {
                389 -> {//若响应 389 在失败的情况下做一次httpdns 请求重试
                    // The host is passed to HttpDns before the once-only check, so it is saved
                    // even when no retry follows.
                    httpDns?.saveWhiteList(request.url.host)
                    val retry389 = request.tag(RequestAttachInfo::class.java)?.retry_389
                    // retry_389 allows one retry: a recorded count above zero stops it, otherwise
                    // the count is set to 1 and the same request object is returned unchanged.
                    if (retry389 != null && retry389.retryTime.default() > 0) {
                        logger?.e("RetryStub", "389 retry just only once")
                        return null
                    }

                    retry389?.retryTime = 1
                    connection?.noNewExchanges()//不走老的链接
                    logger?.d("RetryStub", "$code code clear the connection")
                    return request
                }
                399 -> {
                    // For 399 the candidate IPs come from the response header; when one is chosen,
                    // the old route's IP goes into Last-Ip and the chosen IP into TAP-RETRY-IP,
                    // which changeRouteForRetry later reads from the request.
                    val retryIp = getRetryIp(userResponse.header("TAP-RETRY-IP"))
                    val newRequest = request.newBuilder()
                    if (!retryIp.isNullOrEmpty()) {
                        route?.socketAddress?.address?.hostAddress?.let {
                            newRequest.header("Last-Ip", it)
                        }
                        newRequest.header("TAP-RETRY-IP", retryIp)
                    }
                    // MAX-RETRY is set whether or not an IP was found.
                    newRequest.header("MAX-RETRY", "TRUE")
                    connection?.noNewExchanges()//不走老的链接
                    logger?.d("RetryStub", "$code code clear the connection")
                    return newRequest.build()
                }
            }
            return null
        }
    }

}
