package com.ixtavio.overseas.ad.api.utils

import android.view.View
import android.widget.TextView
import com.ixtavio.overseas.ad.cmn.base.R

object ADLogoTvHelper {

    /**
     * In Russia the label follows the compliance rules (ComplianceInfoCheckHelper); elsewhere it
     * shows the ad's own text, or the plain ad label, unless it is meant for Russia only.
     */
    @JvmStatic
    fun setAdLogoTvInfo(tv: TextView, params: ADLogoParams) {
        // On this branch content and onlyShowInRussia are never read; only erid, url and the
        // location tag are passed on.
        if (ComplianceInfoCheckHelper.needCheckComplianceInfo()) {
            ComplianceInfoCheckHelper.setAdLogoTvInfo(tv, params.erId, params.url, params.dialogLocationTag)
        } else if (params.onlyShowInRussia) {
            tv.visibility = View.GONE
        } else {
            // Set visible again because a reused view may have been hidden by an earlier
            // onlyShowInRussia call.
            tv.visibility = View.VISIBLE
            tv.text = if (params.content.isNullOrEmpty()) tv.context.getString(R.string.ad_ad_lable) else params.content
        }
    }
}
