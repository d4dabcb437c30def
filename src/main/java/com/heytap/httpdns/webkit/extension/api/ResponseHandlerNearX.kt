/*
 * Declares the callback through which a response's url, ip, code and headers are reported.
 */
package com.heytap.httpdns.webkit.extension.api

interface ResponseHandlerNearX {
    /**
     * 回传dns结果
     */
    fun markResponse(url: String, ip: String, rspCode: Int, rspHeader: Map<String, String>)
}
