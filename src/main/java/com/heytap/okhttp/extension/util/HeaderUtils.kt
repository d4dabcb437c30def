/*
 * Strips entries from the comma-separated TAP-APP-CONF-VER response header, and joins request
 * header values with commas. Any entry that contains the text before the first colon of the cloud
 * header is removed. The header is then rewritten with the remaining entries, or dropped if none
 * remain.
 */
package com.heytap.okhttp.extension.util

import okhttp3.Response

object HeaderUtils {
    private const val TAP_APP_CONF_VERSION = "TAP-APP-CONF-VER"

    fun handleResponseHeaders(response: Response, tapCloudHeader: String): Response {
        var afterResponse: Response = response
        // TAP-APP-CONF-VER
        val list = response.header(TAP_APP_CONF_VERSION)?.split(",")?.toMutableList()
        if (tapCloudHeader.isNotEmpty()) {
            val blackKey = tapCloudHeader.split(":").firstOrNull()
            if (blackKey?.isNotEmpty() == true) {
                val removeKey = list?.filter {
                    // Example: cloud header "abc:1" gives key "abc", so "abc1,def" becomes "def".
                    it.contains(blackKey)
                }

                if (removeKey?.isNotEmpty() == true) {
                    val sb = StringBuilder()
                    list!!.removeAll(removeKey)
                    if (list.isNotEmpty()) {
                        list.forEach {
                            sb.append(",")
                            sb.append(it)
                        }
                        // replaceFirst removes the leading comma that the loop adds.
                        afterResponse = response.newBuilder()
                            .header(
                                TAP_APP_CONF_VERSION,
                                sb.toString().replaceFirst(",", "")
                            ).build()
                    } else {
                        // Every entry matched, so the header is removed instead of being left
                        // empty.
                        afterResponse =
                            response.newBuilder().removeHeader(TAP_APP_CONF_VERSION).build()
                    }
                }
            }
        }

        return afterResponse
    }

    fun handleRequestHeader(tapCloudHeader: String, headers: List<String>): String {
        // Example: "a" with ["b","c"] yields "a,b,c"; an empty list returns the base unchanged.
        val result = StringBuilder(tapCloudHeader)
        if (headers.isNotEmpty()) {
            headers.forEach {
                result.append(",")
                result.append(it)
            }
        }
        return result.toString()
    }
}
