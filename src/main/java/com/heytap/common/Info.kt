/*
 * Holds string constants whose values match their names, used as keys for DNS, connection, request
 * and response timings, target IP, network type and QUIC RTT.
 */
package com.heytap.common

class Info {
    companion object {

        const val DNS_TYPE = "DNS_TYPE"
        const val DNS_END = "DNS_END"
        const val CONNECT_SOCKET_END = "CONNECT_SOCKET_END"
        const val SECURE_CONNECT_END = "SECURE_CONNECT_END"
        const val REQUEST_END = "REQUEST_END"
        const val RESPONSE_END = "RESPONSE_END"
        const val TARGET_IP = "TARGET_IP"
        const val NETWORK_TYPE = "NETWORK_TYPE"
        const val QUIC_RTT = "QUIC_RTT"
    }
}
