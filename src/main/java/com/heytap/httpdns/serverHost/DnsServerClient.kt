/*
 * Sends one DNS-server request through a chain of fallback targets until the request's checkAction
 * accepts the parsed result. call first draws weighted-random entries from the container's inner
 * host list. It then tries the last host domain directly, and finally each retry IP using the last
 * host's scheme. requestAction builds the URL, headers and timeouts for one attempt and turns any
 * exception into a failed ServerHostResponse. sendRequest routes the request through the app trace
 * interceptor when one is set.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.Logger
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.iinterface.IUrlParse
import com.heytap.common.net.UrlBuilder
import com.heytap.common.util.MathUtils
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.trace.IAppTrace
import java.io.IOException

class DnsServerClient(
    val env: EnvironmentVariant, val logger: Logger?,
    val appTrace: IAppTrace?, private val hostContainer: DnsServerHostGet,
    private val deviceResource: DeviceResource
) {
    companion object {
        const val TAG = "DnsServerHost.Client"
        /**
         * Used for all three timeouts passed to setTimeOut, in milliseconds.
         */
        const val TIME_OUT_MILL = 2000
    }

    /**
     * Returns the first parsed result that checkAction accepts. Otherwise it returns the last
     * result parsed in the domain or retry-IP stage, or null if neither stage sent a request,
     * since results from the first loop are never kept.
     */
    fun <RESULT> call(request: DnsServerRequest<RESULT>): RESULT? {
        // Copied so chosen hosts can be removed without touching the container's list; each pass
        // removes one host, so each is tried at most once.
        val currentHostListInner = hostContainer.getHostListInner().toMutableList()
        var response: RESULT? = null
        if (currentHostListInner.isNotEmpty()) {
            while (currentHostListInner.size > 0) {
                val realHost = MathUtils.randomByWeight(currentHostListInner)!!
                currentHostListInner.remove(realHost)
                // Hosts for which createRealHost gives null are skipped without a request; first
                // is the request base and second goes into the Host header.
                hostContainer.createRealHost(realHost)?.let {
                    val requestResult: ServerHostResponse =
                        requestAction(it.first, it.second, request)
                    val result = request.parseAction?.invoke(requestResult)
                    //回调校验是否应该继续请求或者直接返回
                    if (request.checkAction?.invoke(result as RESULT) == true) {
                        return result
                    }
                }
            }
        }
        // Reached only when no inner host produced an accepted result; an empty last host skips
        // this stage.
        val lastHost = hostContainer.getLastHostInner()
        // Fall back to the plain domain when no host info produced a valid result
        if (lastHost.length > 0) {
            logger?.d(
                TAG, "get $lastHost ip info is null and retry use domain "
            )
            val requestResult = requestAction(lastHost, null, request)
            response = request.parseAction?.invoke(requestResult)
            if (request.checkAction?.invoke(response as RESULT) == true) {
                return response
            }
        }
        val retryIpListInner = hostContainer.getRetryIpListInner()
        if (retryIpListInner.isNotEmpty()) {
            for (item in retryIpListInner) {
                // Blank retry entries are skipped without a request.
                if (item == null || item.isEmpty()) {
                    continue
                }
                val urlParse =
                    HeyCenter.getService(IUrlParse::class.java)?.parse(lastHost)
                if (urlParse != null) {
                    val requestResult: ServerHostResponse =
                        requestAction(
                            "${urlParse.scheme}://$item",
                            urlParse.host,
                            request
                        )
                    response = request.parseAction?.invoke(requestResult)
                    //回调校验是否应该继续请求或者直接返回
                    if (request.checkAction?.invoke(response as RESULT) == true) {
                        return response
                    }
                }
            }
        }
        return response
    }

    private fun <RESULT> requestAction(
        reqHost: String, headerHost: String?, request: DnsServerRequest<RESULT>
    ): ServerHostResponse {
        // The path is appended directly, so reqHost must carry the scheme and no path of its own.
        val url = reqHost + request.path
        val urlBuilder: UrlBuilder = UrlBuilder.newBuilder(url)
        for (entry in request.param) {
            urlBuilder.addParam(entry.key, entry.value)
        }
        val requestUrl = urlBuilder.build()
        val requestBuilder: IRequest.Builder = IRequest.Builder().apply {
            url(requestUrl)
        }
        // Only requests sent to an address pass a header host; the domain fallback passes null.
        if (headerHost != null) {
            requestBuilder.addHeader("Host", headerHost)
        }
        requestBuilder.addHeader("Connection", "Close")
        requestBuilder.addHeader(
            ServerConstants.SecuritySign.SECURITY_HEADER_KEY, ServerConstants.SecuritySign.SECURITY_HEADER_VALUE
        )
        requestBuilder.addHeader(
            "Package-Name",
            HeyCenter.getService(IApkInfo::class.java)!!.packageName()
        )
        // Only one of the two GSLB headers is sent per request.
        if (request.addTapGlsbHeader) {
            requestBuilder.addHeader("TAP-GSLB", deviceResource.tapGlsbVersion(reqHost))
        } else {
            requestBuilder.addHeader("TAP-GSLB-KEY", deviceResource.tapGslbKey())
        }
        // The request's own headers are added after the default ones.
        for (entry in request.header) {
            requestBuilder.addHeader(entry.key, entry.value)
        }
        requestBuilder.setTimeOut(TIME_OUT_MILL, TIME_OUT_MILL, TIME_OUT_MILL)
        logger?.d(
            TAG,
            "request dns server: ${urlBuilder.build()} ,header:${requestBuilder.getHeader()}, " +
                    "hostInHeader:$headerHost, fast:true"
        )
        try {
            val response = requestBuilder.build().sendRequest()
            // The key returned by the server is stored so later requests without the TAP-GSLB
            // header can send it back.
            deviceResource.saveTapGslbKey(response?.header?.get("TAP-GSLB-KEY"))
            return ServerHostResponse.checkResponseValid(
                TAG, requestUrl, response, request.checkSign, env, logger
            )
        } catch (e: Exception) {
            // Any exception, including IOException from sendRequest, becomes a failed response
            // carrying the error text, so call moves on to the next target.
            logger?.d(TAG, "dns server failed $e")
            return ServerHostResponse(null, false, null, e.toString())
        }
    }

    @Throws(IOException::class)
    fun IRequest.sendRequest(): IResponse? {
        val requestHandler = HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler
        val appTrace: IAppTrace? = this@DnsServerClient.appTrace
        val response: IResponse?
        if (appTrace == null) {
            response = requestHandler.doRequest(this)
        } else {
            // When a trace is set, the interceptor wraps the plain request; a null result from it
            // causes one more untraced request.
            response = appTrace.interceptor(this, "GET"
            ) { requestHandler.doRequest(this@sendRequest) }
            if (response == null) {
                return requestHandler.doRequest(this)
            }
        }
        return response
    }
}
