package com.ixtavio.overseas.ad.cmn.base.delegate

import android.content.Context

/**
 * Until a delegate is registered exposure times are not kept.
 */
object AdFrequencyDelegate {

    @Volatile
    private var delegate: IAdFrequencyDelegate? = null

    fun setDelegate(delegate: IAdFrequencyDelegate?) {
        this.delegate = delegate
    }

    fun recordAdExpTime(context: Context?, posId: String?) {
        delegate?.recordAdExpTime(context, posId)
    }
}
