package com.ixtavio.overseas.ad.api.pro.exception

import com.ixtavio.overseas.ad.api.pro.response.ResponseErr

/**
 * A network request failed; the cause is the exception the network layer threw.
 */
class NetException(code: ResponseErr.NetErr, cause: Throwable) : BaseException(code, cause.message, cause = cause)
