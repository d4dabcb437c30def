/*
 * Carries a request's full url, the extra headers to attach, and an ip string.
 */
package com.heytap.httpdns.webkit.extension.api

data class RedirectRequest(
        /**
         * 发送请求的完整url
         */
        val url: String,
        /**
         * 附加的请求头
         */
        val attachHeader: MutableMap<String, String>,
        val ip: String

)
