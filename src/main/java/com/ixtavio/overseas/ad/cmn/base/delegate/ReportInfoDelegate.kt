/*
 * Forwards ad descriptions for reports to one registered IReportInfoDelegate, kept in a volatile
 * field so a delegate set on one thread is seen on others. A null answer from the delegate also
 * becomes "".
 */
package com.ixtavio.overseas.ad.cmn.base.delegate

import com.ixtavio.overseas.ad.api.IAdData
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.delegate.IReportInfoDelegate

/**
 * Until a delegate is registered every ad is described as "".
 */
object ReportInfoDelegate {

    @Volatile
    private var delegate: IReportInfoDelegate? = null

    fun setDelegate(delegate: IReportInfoDelegate?) {
        this.delegate = delegate
    }

    fun getAdInfo(multipleAd: IMultipleAd?): String = delegate?.getAdInfo(multipleAd) ?: ""

    fun getAdInfo(adDataList: List<IAdData>?): String = delegate?.getAdInfo(adDataList) ?: ""
}
