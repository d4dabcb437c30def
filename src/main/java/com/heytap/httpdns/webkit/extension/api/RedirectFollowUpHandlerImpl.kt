/*
 * Maps special response codes to a follow-up request. Code 389 adds the URL's host to the HttpDns
 * white list and returns a request with no headers and an empty IP. Code 399 returns a retry
 * request, naming a randomly chosen valid IP from the TAP-RETRY-IP header when one exists. Any
 * other code, and any URL without a host, yields null.
 */
package com.heytap.httpdns.webkit.extension.api

import android.net.Uri
import com.heytap.common.Logger
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.util.MathUtils
import com.heytap.common.util.default
import com.heytap.common.util.isValidIP
import com.heytap.nearx.taphttp.core.HeyCenter

class RedirectFollowUpHandlerImpl(
        private val heyCenter: HeyCenter
) : RedirectFollowUpHandler {

    private val logger: Logger by lazy {
        heyCenter.logger
    }

    companion object {
        private const val TAG = "RedirectFollowUpHandlerNearX"
    }

    override fun redirect(
            url: String,
            rspCode: Int,
            rspHeader: Map<String, String>
    ): RedirectRequest? {
        // The component may be null. The 389 branch uses a safe call, so the request is still
        // returned without it.
        val httpDns = heyCenter.getComponent(HttpDns::class.java)
        val uri = Uri.parse(url)
        val host = uri.host

        // This check comes before the code switch, so even 389 and 399 give null when the URL has
        // no host.
        if (host.isNullOrEmpty()) {
            logger.e(TAG, "Parsed host is null")
            return null
        }

        return when (rspCode) {
            389 -> {
                httpDns?.saveWhiteList(host)
                RedirectRequest(url, mutableMapOf(), "")
            }
            399 -> {
                // 399 always sets MAX-RETRY; TAP-RETRY-IP is added only when a usable IP was
                // found, otherwise the retry IP passes through default().
                val tapRetryIp = getRetryIp(rspHeader["TAP-RETRY-IP"])
                val newHeaderMap = mutableMapOf<String, String>()
                if (!tapRetryIp.isNullOrEmpty()) {
                    newHeaderMap["TAP-RETRY-IP"] = tapRetryIp
                }
                newHeaderMap["MAX-RETRY"] = "TRUE"
                RedirectRequest(url, newHeaderMap, tapRetryIp.default())
            }
            else -> null
        }
    }

    // picks one valid IP at random from a comma separated header value
    private fun getRetryIp(ipHeaderValue: String?): String? {
        if (ipHeaderValue.isNullOrEmpty()) {
            return null
        }

        // Splits on commas and keeps only entries that pass isValidIP and are not blank after
        // trimming. Entries that fail either test, such as the empty pieces from "a,,b", are
        // dropped.
        val retryIpList = ipHeaderValue.split(",")
                .asSequence()
                .filter { it.isValidIP() && it.trim().isNotEmpty() }
                .toList()


        // Reached when no entry survives the filter.
        if (retryIpList.isNullOrEmpty()) {
            return null
        }
        // The list is non-empty here, so its size is at least 1 when passed to MathUtils.random to
        // pick the index.
        return retryIpList[MathUtils.random(retryIpList.size)]
    }
}
