package com.heytap.httpdns.allnetHttpDns

import android.content.Context

/**
 * @desc ALLNETHTTPDNS 业务接口
 */
interface AllnetHttpDnsCallback {
    /**
     * allnet httpdns 请求统计回调
     */
    fun onAllnetHttpDnsStat(context: Context, url: String, ip: String, socket: Boolean, tls: Boolean, msg: String)

    /**
     * 用户指定的域名不走allnet
     */
    fun forbidHttpdns(context: Context, host: String, port: Int?, url: String): Boolean
}
