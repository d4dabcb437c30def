/*
 * Runs the request-header interceptors registered in HeyCenter over a request's headers, and hands
 * response headers to the response-header interceptors. Request handling returns the caller's map
 * as is when there are no interceptors. Otherwise it builds a new map from a copy, and each
 * interceptor in turn adds, replaces or removes keys.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.common.Logger
import com.heytap.nearx.taphttp.core.HeyCenter

class HeaderInterceptorImpl(
        private val heyCenter: HeyCenter
) : HeaderInterceptorNearX {

    private val logger: Logger by lazy {
        heyCenter.logger
    }

    companion object {
        private const val TAG = "HeaderInterceptorNearX"
    }

    override fun handlerRequestHeader(
            url: String,
            oldHeader: Map<String, String>
    ): Map<String, String> {
        val heaTapInterceptors = heyCenter.getReqHeaderInterceptors()
        if (heaTapInterceptors.isNullOrEmpty()) {
            logger.i(TAG, "No request header interceptor")
            return oldHeader
        }

        logger.i(TAG, "old header size: ${oldHeader.size}")
        // Working on a copy leaves oldHeader untouched and gives a map the interceptors' changes
        // can be written to.
        val headerMap = mutableMapOf<String, String>()
        headerMap.putAll(oldHeader)
        // Interceptors apply in list order, so a later one wins. For example, if the first sets
        // "A" to "1" and the second returns "A" as "", then "A" is absent from the result.
        heaTapInterceptors.forEach { heaTapInterceptor ->
            heaTapInterceptor.addRequestHeader(url).forEach { (key, value) ->
                // 如果 value 为 ""，则删除掉该 key 值
                if (value.isEmpty()) {
                    headerMap.remove(key)
                } else {
                    headerMap[key] = value
                }
            }
        }
        logger.i(TAG, "new header size: ${headerMap.size}")
        return headerMap
    }

    override fun handleResponseHeader(
            url: String,
            rspHeader: Map<String, String>
    ) {
        // Each interceptor gets a key lookup into rspHeader rather than the map itself. It yields
        // null for keys the response lacks.
        heyCenter.getRspHeaderInterceptors().forEach { heaTapInterceptor ->
            heaTapInterceptor.handleRspHeader(url) { key ->
                rspHeader[key]
            }
        }
    }
}
