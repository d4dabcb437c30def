package com.ixtavio.overseas.ad.biz.mix.api

import android.content.Context
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.template.AbstractTemplateAd
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.MixAdsListAd
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.template.MixTemplateFloatAd
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.template.NativeTemplateAd
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement

/**
 * Maps an own ad (channel 5) to its template renderer: the floating icon for a FLOATER placement,
 * the native template for the others. Null for an ad that is not an own placement's ad list.
 */
object MixTemplateAdFactory {

    /**
     * Only the first ad of the list picks the template. Any other IMultipleAd, a null or empty
     * list, or a null first ad gives null.
     */
    @JvmStatic
    fun createTemplateAd(context: Context, multipleAd: IMultipleAd?): AbstractTemplateAd? {
        val adData = (multipleAd as? MixAdsListAd)?.getAdDataList()?.firstOrNull() ?: return null
        // Compared with the ad's own posType, which fillInfoIntoAd takes from the placement when
        // the server sends 0.
        return if (adData.posType == ChannelPlacement.PosType.FLOATER.value) {
            MixTemplateFloatAd(context, adData)
        } else {
            NativeTemplateAd(context, adData)
        }
    }
}
