package com.ixtavio.overseas.ad.cmn.base.delegate

import android.content.Context

/**
 * Keeps when each posId's ads were last exposed, for frequency limits.
 */
interface IAdFrequencyDelegate {

    fun recordAdExpTime(context: Context?, posId: String?)
}
