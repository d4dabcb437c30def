/*
 * Kotlin extensions that convert between string maps and OkHttp Headers, and read a request's
 * RequestAttachInfo tag.
 */
package com.heytap.okhttp.extension.util

import com.heytap.common.bean.RequestAttachInfo
import okhttp3.Headers
import okhttp3.Request

/**
 * Map转成Headers
 */
fun Map<String, String>.toHeaders(): Headers {
    return Headers.Builder().apply {
        this@toHeaders.forEach { (key, value) -> add(key, value) }
    }.build()
}

/**
 * Headers转成Map
 */
fun Headers.toMap(): Map<String, String> = mutableMapOf<String, String>().apply {
    // get returns the last value for a name, so repeated headers collapse to one entry.
    names().forEach { name -> get(name)?.let { put(name, it) } }
}

/**
 * 获取Tag
 */
fun Request.getAttachInfo(): RequestAttachInfo? {
    return tag(RequestAttachInfo::class.java)
}
