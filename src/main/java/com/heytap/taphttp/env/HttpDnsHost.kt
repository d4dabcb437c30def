/*
 * Builds the release HTTP DNS URL from a UTF-8 byte constant.
 */
package com.heytap.taphttp.env

internal object HttpDnsHost {
    val HOST_RLS_IN: String = "http://".plus(byte2utf8(Constants.HTTPDNS_URL)).plus(".com")

}
