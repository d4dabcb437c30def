package com.ixtavio.overseas.ad.cmn.base.delegate

import android.content.Context

/**
 * Until a delegate is registered every channel may init and no region counts as GDPR.
 */
object SdkInitConfigDelegate {

    @Volatile
    private var delegate: ISdkInitConfigDelegate? = null

    fun setDelegate(delegate: ISdkInitConfigDelegate?) {
        this.delegate = delegate
    }

    /**
     * Defaults to true with no delegate; setDelegate(null) returns to that default.
     */
    fun canInit(context: Context?, channel: Int, region: String?): Boolean =
        delegate?.canInit(context, channel, region) ?: true

    /**
     * Defaults to false with no delegate.
     */
    fun isGDPR(): Boolean = delegate?.isGDPR() ?: false
}
