package com.ixtavio.overseas.ad.third.api.pro

import com.ixtavio.overseas.ad.api.pro.exception.ChannelException
import com.ixtavio.overseas.ad.third.interapi.AdBase

/**
 * The answer to one channel load: the loaded ad or the channel's error, once.
 */
interface AdRequestCallback {
    /**
     * The first answer completes the waiting future; any later call has no effect.
     */
    fun onSuccess(ad: AdBase)

    fun onFailed(e: ChannelException)
}
