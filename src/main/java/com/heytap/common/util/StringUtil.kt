/*
 * Checks whether text is an IPv4 or IPv6 address using the patterns in IpPattern. It also parses
 * dotted IPv4 text into four bytes, accepting short forms in which the last part fills all the
 * remaining bytes.
 */
package com.heytap.common.util

fun isValidIP(ip: String?): Boolean {
    return isIpv4(ip) || isValidIpv6(ip)
}

fun isIpv4(ip: String?): Boolean {
    return if (ip == null) false else IpPattern.PATTERN.matcher(
        ip.replace("\\s".toRegex(), "")
    ).matches()
}

/**
 * 判断是否是一个合法的IPV6 地址
 *
 * @param ipAddr 字符串，需要判断的内容
 * @return 如果是IPV6 地址 返回true，否则false
 */
fun isValidIpv6(ipAddr: String?): Boolean {
    if (ipAddr == null) {
        return false
    }
    return IpPattern.IPV6PATTERN.matcher(ipAddr).matches()
}

fun textToByteV4(src: String): ByteArray? {
    var addrOctets = 0
    var tmpValue: Long = 0
    val dst = ByteArray(4)
    val srcb = src.toCharArray()
    val srcb_length = srcb.size
    if (srcb_length == 0 || srcb_length > 15) {
        return null
    }
    for (i in 0 until srcb_length) {
        val ch = srcb[i]
        if (ch == '.') {
            if (tmpValue < 0 || tmpValue > 0xff || addrOctets == 3) {
                return null
            }
            dst[addrOctets++] = (tmpValue and 0xffL).toByte()
            tmpValue = 0
            continue
        }
        val digit = Character.digit(ch, 10)
        if (digit < 0) {
            return null
        }
        tmpValue = tmpValue * 10 + digit
    }
    // The final part must fit in the bytes not yet filled: with one dot it may use up to 24 bits,
    // so "10.65536" gives 10.1.0.0.
    if (tmpValue < 0 || tmpValue >= 1L shl (4 - addrOctets) * 8) {
        return null
    }
    when (addrOctets) {
        0 -> {
            dst[0] = (tmpValue shr 24 and 0xffL).toByte()
            dst[1] = (tmpValue shr 16 and 0xffL).toByte()
            dst[2] = (tmpValue shr 8 and 0xffL).toByte()
            dst[3] = (tmpValue and 0xffL).toByte()
        }
        1 -> {
            dst[1] = (tmpValue shr 16 and 0xffL).toByte()
            dst[2] = (tmpValue shr 8 and 0xffL).toByte()
            dst[3] = (tmpValue and 0xffL).toByte()
        }
        2 -> {
            dst[2] = (tmpValue shr 8 and 0xffL).toByte()
            dst[3] = (tmpValue and 0xffL).toByte()
        }
        3 -> dst[3] = (tmpValue and 0xffL).toByte()
    }
    return dst
}
