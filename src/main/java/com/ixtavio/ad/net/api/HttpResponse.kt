package com.ixtavio.ad.net.api

/**
 * The status code, the headers by lower-case name (each with all its values) and the body text.
 */
class HttpResponse(
    val code: Int,
    val headers: Map<String, List<String>>,
    val body: String?
) {
    /**
     * The body is left out, so logging a response never prints its content.
     */
    override fun toString(): String = "HttpResponse(code=$code, headers=$headers)"
}
