package com.heytap.httpdns.dns

/**
 * Dns timeout config
 * @param connectTimeout default 0L
 * @param readTimeout default 0L
 * @param writeTimeout default 0L
 */
data class DnsTimeConfig @JvmOverloads constructor(val connectTimeout: Long = 0L, val readTimeout: Long = 0L, val writeTimeout: Long = 0L)
