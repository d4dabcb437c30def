package com.heytap.httpdns.webkit.extension.api

/**
 * Both overloads return an empty list when nothing resolves.
 */
interface DnsNearX {
    /**
     * @param host domain
     */
    fun lookup(host: String): List<DnsInfo>

    /**
     * @param host domain
     *
     * @param port 访问端口号
     */
    fun lookup(host: String, port: Int): List<DnsInfo>
}
