/*
 * Sends an IRequest synchronously through a shared OkHttp client and wraps the result as an
 * IResponse. doRequest builds the URL with the query params and copies the headers. It passes the
 * Host header value and the URL host to the builder, then stores the target IP of the finished
 * request in request.configs under RSP_TARGET_IP.
 */
package com.heytap.okhttp.extension.request

import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.net.UrlBuilder
import com.heytap.common.util.default
import com.heytap.httpdns.dns.DnsTimeConfig
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.heytap.okhttp.extension.util.RequestExtFunc
import com.heytap.okhttp.extension.util.toHeaders
import com.heytap.okhttp.extension.util.toMap
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

internal class OKHttpRequestHandler(private var dnsTimeConfig: DnsTimeConfig?) : IRequestHandler {
    // IP直连
    @Throws(IOException::class)
    override fun doRequest(request: IRequest): IResponse {
        val builder = Request.Builder()
        val okhttpClient = client
        val domain = request.header["Host"]
        // The request URL is parsed for its host only when a non-empty Host header is present;
        // otherwise no IP is passed to the builder.
        val ipUrl = if (domain != null && !domain.isEmpty()) {
            request.url.toHttpUrlOrNull()
        } else {
            null
        }
        val finalRequest = builder.url(
                UrlBuilder(request.url).addParam(request.params).build()
            )
            .headers(request.header.toHeaders())
            .domain(domain)
            .ip(ipUrl?.host)
            .build()
        val response = okhttpClient.newCall(finalRequest).execute()
        val headers = response.headers.toMap()
        val responseBody = response.body
        // The whole body is read into memory here, so the returned lambdas just hand back the
        // captured bytes and length.
        val stream = responseBody?.bytes()
        val length = responseBody?.contentLength()
        val targetIp = RequestExtFunc.getTargetIp(finalRequest)
        // default() stands in for a missing target IP before it is stored in configs, which go
        // back with the response.
        request.configs[RSP_TARGET_IP] = targetIp.default()
        return IResponse(response.code, "", headers, { stream }, { length }, request.configs)
    }

    companion object {
        const val RSP_TARGET_IP = "targetIp"
    }

    /**
     * Built once, on first use. Each timeout falls back to 3000 ms when dnsTimeConfig yields no
     * value.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient
            .Builder()
            .connectTimeout(dnsTimeConfig?.connectTimeout ?: 3000, TimeUnit.MILLISECONDS)
            .readTimeout(dnsTimeConfig?.readTimeout ?: 3000, TimeUnit.MILLISECONDS)
            .writeTimeout(dnsTimeConfig?.writeTimeout ?: 3000, TimeUnit.MILLISECONDS)
            .build()
    }
}
