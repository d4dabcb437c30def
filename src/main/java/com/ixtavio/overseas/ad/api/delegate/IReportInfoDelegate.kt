package com.ixtavio.overseas.ad.api.delegate

import com.ixtavio.overseas.ad.api.IAdData
import com.ixtavio.overseas.ad.api.IMultipleAd

/**
 * Describes ads for the reports, as one string each call.
 */
interface IReportInfoDelegate {

    /**
     * Takes null, so callers need not check before reporting.
     */
    fun getAdInfo(multipleAd: IMultipleAd?): String

    fun getAdInfo(adDataList: List<IAdData>?): String
}
