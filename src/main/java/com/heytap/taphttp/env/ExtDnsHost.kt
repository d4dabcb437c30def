/*
 * Holds strings for an external release host and its retry IP list.
 */
package com.heytap.taphttp.env

object ExtDnsHost {
    val HOST_RLS: String = ""  // 请替换为你的私有环境域名

    val RETRY_IP_LIST: String = ""  // 请替换为你的私有环境IP列表
}
