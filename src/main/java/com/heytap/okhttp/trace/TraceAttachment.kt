/*
 * Enriches a finished trace segment with timing attachments and rewrites its methodName according
 * to the request's trace level, returning it unchanged for DEFAULT. Timings come from the call's
 * time stats. HOST, URI and FULL select scheme plus host, the URL without its query, or the full
 * URL. When the URL host is an IPv4 literal and a Host header is present, the literal is swapped
 * for the header's domain. The helper functions do plain string slicing on the URL.
 */
package com.heytap.okhttp.trace

import com.heytap.okhttp.extension.util.CallExtFunc.getTimeStat
import com.heytap.okhttp.extension.util.RequestExtFunc.getTraceLevel
import com.heytap.trace.TraceLevel
import com.heytap.trace.TraceSegment
import java.util.Locale
import okhttp3.Call
import okhttp3.HttpUrl

object TraceAttachment {
    val HEADER_DOMAIN = "Host"
    val IP_MATH_REGEX =
        "^((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}\$"

    fun contextAttachment(traceSegment: TraceSegment, call: Call): TraceSegment {
        val timeStat = call.getTimeStat()
        val traceLevel = call.request().getTraceLevel()
        if (traceLevel === TraceLevel.DEFAULT) {
            return traceSegment
        }
        // With no time stats, these attachments hold the text "null".
        traceSegment.addAttachment("dnsEndTime", timeStat?.dnsEndTime.toString())
        traceSegment.addAttachment("dnsStartTime", timeStat?.dnsStartTime.toString())
        // A socket start of 0 falls back to the request-headers start, e.g. 0 and 1500 give
        // "1500". With no stats at all the value is 0.
        val socketStartTime =
            if (timeStat?.socketStartTime == 0L) timeStat?.requestHeadersStartTime ?: 0 else timeStat?.socketStartTime
                ?: 0
        traceSegment.addAttachment("networkRequestStartTime", socketStartTime.toString())
        traceSegment.addAttachment("sslStartTime", timeStat?.tlsStartTime.toString())
        traceSegment.addAttachment("sslEndTime", timeStat?.tlsEndTime.toString())
        val insideHost = call.request().headers()[HEADER_DOMAIN]
        val originUrl = call.request().url()
        // The URL targets a raw IP while the real domain is carried in the Host header
        val isIp = originUrl.host().matches(Regex(IP_MATH_REGEX)) && !insideHost.isNullOrEmpty()
        when (traceLevel) {
            TraceLevel.HOST -> {
                traceSegment.methodName = getHostWithScheme(originUrl)
                val fullPath = fullPath(originUrl)
                val uri = if (isIp && insideHost != null) fullPath.replace(originUrl.host().toRegex(), insideHost) else fullPath
                traceSegment.addAttachment("uri", originUrl.host() + uri)
            }
            TraceLevel.URI -> {
                traceSegment.methodName =
                    if (isIp && insideHost != null) getBaseUrl(originUrl.toString()).replace(originUrl.host().toRegex(), insideHost)
                    else getBaseUrl(originUrl.toString())
            }
            TraceLevel.FULL -> {
                traceSegment.methodName =
                    if (isIp && insideHost != null) originUrl.toString().replace(originUrl.host().toRegex(), insideHost) else originUrl.toString()
            }
            else -> {
            }
        }
        return traceSegment
    }

    fun getHostWithScheme(url: HttpUrl): String {
        val defaultPortHost = HttpUrl.defaultPort(url.scheme())
        val port = if (url.port() != -1 && url.port() != defaultPortHost) ":${url.port()}" else {
            ""
        }
        val hostName = url.host()
        return String.format(Locale.US, "%s://%s%s", url.scheme(), hostName, port)
    }

    fun fullPath(url: HttpUrl): String {
        val index = url.toString().indexOf('/', url.scheme().length + 3)
        return if (index > 0) url.toString().substring(index) else ""
    }

    fun getBaseUrl(url: String): String {
        // Cuts at the first '?'. A URL with only a fragment is returned whole.
        val endIndex = url.indexOf("?")
        return if (endIndex >= 0) url.substring(0, endIndex) else url
    }
}
