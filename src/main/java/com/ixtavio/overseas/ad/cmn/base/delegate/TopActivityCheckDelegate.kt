package com.ixtavio.overseas.ad.cmn.base.delegate

import com.ixtavio.overseas.ad.api.delegate.ITopActivityCheckDelegate

/**
 * Until a delegate is registered no activity counts as an ad.
 */
object TopActivityCheckDelegate {

    /**
     * Volatile, so a registration is seen on every thread.
     */
    @Volatile
    private var delegate: ITopActivityCheckDelegate? = null

    fun setDelegate(delegate: ITopActivityCheckDelegate?) {
        this.delegate = delegate
    }

    /**
     * False with no delegate registered; setDelegate(null) brings that back.
     */
    fun topActivityIsAd(): Boolean = delegate?.topActivityIsAd() ?: false
}
