package com.ixtavio.overseas.ad.third.api.pro

import com.ixtavio.overseas.ad.api.pro.exception.ChannelException

/**
 * The answer of a channel SDK's initialisation, once.
 */
interface ChannelInitCallback {
    /**
     * Only the first of onInitSuccess and onInitFailed counts.
     */
    fun onInitSuccess()

    fun onInitFailed(e: ChannelException)
}
