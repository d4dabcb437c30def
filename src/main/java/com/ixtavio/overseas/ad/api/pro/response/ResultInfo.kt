package com.ixtavio.overseas.ad.api.pro.response

/**
 * The outcome of one ad request: the SDK's code and message, and the channel's own code and
 * message when the channel gave them (rawCode 0 when it did not).
 */
data class ResultInfo(
    val code: ResponseErr.ErrCode,
    val msg: String? = null,
    val rawCode: Int = 0,
    val rawMsg: String? = null
) {
    /**
     * Whether the ad pool could serve this request, for the request report.
     */
    var adCacheEnableInfo: Int = 0
}
