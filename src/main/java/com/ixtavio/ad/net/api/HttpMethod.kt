/*
 * Request methods by their wire name; GET is the only one.
 */
package com.ixtavio.ad.net.api

enum class HttpMethod(val value: String) {
    METHOD_GET("GET")
}
