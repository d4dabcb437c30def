package com.ixtavio.ad.net.api

/**
 * One request for OvAdNetTool.
 */
class HttpRequest private constructor(
    val url: String,
    val method: HttpMethod,
    val headers: Map<String, String>
) {
    /**
     * Whether the request resolves its host by DNS over HTTP: never with this client.
     */
    val openHttpDns: Boolean = false

    override fun toString(): String = "HttpRequest(url=$url, method=$method, headers=$headers)"

    class Builder(private val url: String) {
        private var method = HttpMethod.METHOD_GET
        private val headers = LinkedHashMap<String, String>()

        fun addHeader(headers: Map<String, String>?): Builder = apply {
            // A null map is ignored. A later header of the same name, case counting, replaces an
            // earlier one.
            headers?.let { this.headers.putAll(it) }
        }

        fun method(method: HttpMethod): Builder = apply { this.method = method }

        /**
         * The headers are copied, so later builder calls never change a built request. Each build
         * gives a new object, which OvAdNetTool tracks by identity.
         */
        fun build(): HttpRequest = HttpRequest(url, method, LinkedHashMap(headers))
    }
}
