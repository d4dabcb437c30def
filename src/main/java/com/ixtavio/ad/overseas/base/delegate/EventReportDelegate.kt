package com.ixtavio.ad.overseas.base.delegate

import android.content.Context
import com.ixtavio.ad.overseas.base.utils.CmnLogUtils

/**
 * The SDK's event sink: every report event ends here and is written to the SDK's log.
 */
object EventReportDelegate {

    private const val TAG = "OVERSEAS_AD:EVENT"

    fun onEvent(context: Context?, map: Map<String, String?>) {
        // Written at info level, so events show only after CmnLogUtils.enableDebug.
        CmnLogUtils.i(TAG, "onEvent map=$map")
    }

    fun onEvent(context: Context?, map: Map<String, String?>, channel: String, dataSource: String?) {
        CmnLogUtils.i(TAG, "onEvent channel=$channel dataSource=$dataSource map=$map")
    }
}
