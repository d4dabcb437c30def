/*
 * Declares request-header rewriting, which returns a new map, and response-header inspection.
 */
package com.heytap.httpdns.webkit.extension.api

interface HeaderInterceptorNearX {
    fun handlerRequestHeader(url: String, oldHeader: Map<String, String>): Map<String, String>
    fun handleResponseHeader(url: String, rspHeader: Map<String, String>)
}
