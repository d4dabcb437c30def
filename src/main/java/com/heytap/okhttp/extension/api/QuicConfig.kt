/*
 * Holds QUIC settings; every field has a default for Java callers.
 */
package com.heytap.okhttp.extension.api

data class QuicConfig @JvmOverloads constructor(
    val maxIdleTime: Int = 0,
    val hostVerify: Boolean = true,
    val keepAliveUdpPing: Long = 10000L
)
