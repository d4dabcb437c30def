/*
 * Classifies ApiEnv values: DEV and TEST count as debug, and only RELEASE counts as release.
 */
package com.heytap.httpdns.env

/**
 * Holds shared string codes for HTTP DNS request handling, reached through the companion object
 * without creating an instance.
 */
class DnsRequestConstant {
    companion object {

        /**
         * HTTPDNS解析,当前域名不在白名单
         */
        val HOST_IN_WHITE_LIST = "CODE_HOST_NOT_IN_WHITE_LIST";

        /**
         * 强制使用本地DNS的宏使用这个标识
         */
        val FORCE_LOCAL = "CODE_FORCE_LOCAL"
        val DOMAIN_UNIT_SET = "DOMAIN_UNIT_SET"


    }
}
