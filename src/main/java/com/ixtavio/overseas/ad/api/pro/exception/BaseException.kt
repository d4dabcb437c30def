package com.ixtavio.overseas.ad.api.pro.exception

import com.ixtavio.overseas.ad.api.pro.response.ResponseErr

/**
 * A failure with the SDK's code and message, and the channel's own code and message when it gave
 * them (rawCode 0 when it did not).
 */
open class BaseException(
    val code: ResponseErr.ErrCode,
    val msg: String? = null,
    val rawCode: Int = 0,
    val rawMsg: String? = null,
    cause: Throwable? = null
) : Exception(msg, cause) {

    /**
     * The shown codes print as their numbers, so the string matches the reports.
     */
    override fun toString(): String {
        return "${javaClass.simpleName}(code=$code, msg=$msg, rawCode=$rawCode, rawMsg=$rawMsg)"
    }
}
