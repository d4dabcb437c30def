package com.ixtavio.overseas.ad.api.pro.exception

import com.ixtavio.overseas.ad.api.pro.response.ResponseErr

/**
 * A channel's init or load failed.
 */
class ChannelException @JvmOverloads constructor(
    code: ResponseErr.ErrCode,
    msg: String? = null,
    rawCode: Int = 0,
    rawMsg: String? = null
) : BaseException(code, msg, rawCode, rawMsg) {

    /**
     * For the channel's own error code and message.
     */
    constructor(code: ResponseErr.ErrCode, rawCode: Int, rawMsg: String?) : this(code, rawMsg, rawCode, rawMsg)

    /**
     * Returns the SDK's code, not the channel's rawCode.
     */
    fun getErr(): ResponseErr.ErrCode = code
}
