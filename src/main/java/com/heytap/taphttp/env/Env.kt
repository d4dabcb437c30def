/*
 * Maps a region, upper-cased with the default locale, to the release HTTP DNS host. The listed
 * codes share one host; any other region gets "".
 */
package com.heytap.taphttp.env

import java.util.Locale

internal fun byte2utf8(by: ByteArray): String {
    val ch = charset("utf-8")
    return String(by, ch)
}

fun tapHttpDnsHostRls(region: String): String {
    return when (region.toUpperCase(Locale.getDefault())) {
        "IN",
        "ID",
        "MY",
        "PH",
        "TW",
        "TH",
        "VN"
        -> HttpDnsHost.HOST_RLS_IN
        else -> ""
    }
}

fun tapHttpDnsHostRlsAll(): List<String> {
    return listOf(
        HttpDnsHost.HOST_RLS_IN
    )
}
