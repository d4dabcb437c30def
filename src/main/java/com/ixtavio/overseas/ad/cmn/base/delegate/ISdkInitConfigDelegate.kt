package com.ixtavio.overseas.ad.cmn.base.delegate

import android.content.Context

/**
 * Where the outside SDKs may run, as the strategy module's cloud config says.
 */
interface ISdkInitConfigDelegate {

    /**
     * False when the channel is banned in the region.
     */
    fun canInit(context: Context?, channel: Int, region: String?): Boolean

    /**
     * True in a region where GDPR applies.
     */
    fun isGDPR(): Boolean
}
