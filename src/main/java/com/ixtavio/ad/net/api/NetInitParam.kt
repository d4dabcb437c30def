/*
 * Settings for OvAdNetTool.init; logOn and logDelegate decide whether each response is logged.
 */
package com.ixtavio.ad.net.api

import android.content.Context

class NetInitParam(
    val context: Context,
    val logOn: Boolean,
    val paramDelegate: INetParamDelegate?,
    val logDelegate: INetLogDelegate?,
    val httpDnsConfig: HttpDnsConfig?
)
