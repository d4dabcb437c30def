/*
 * Serializes ad metadata into a flat string for reporting: each ad becomes nine colon-separated
 * fields (id, ecpm, obtainType, filter, isVideo, offlineShow, admSource, posStyle, matSpec), and
 * several ads are joined with a pipe. One overload takes a single IMultipleAd and picks a layout
 * from the runtime type of its rawData; the other formats a ready list of IAdData. Both return an
 * empty string for null input or when an exception is thrown, and log the exception.
 */
package com.ixtavio.overseas.ad.entry.api.delegate

import com.ixtavio.overseas.ad.api.IAdData
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.delegate.IReportInfoDelegate
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.mix.api.IMixAdData

object ReportInfoDelegateImpl : IReportInfoDelegate {

    private const val TAG = "ReportInfoDelegateImpl"

    /**
     * The pipe separates whole ads and the colon separates the fields of one ad, so a report reads
     * like id:ecpm:...:matSpec|id:ecpm:...:matSpec.
     */
    private const val AD_SEPARATOR = "|"
    private const val FIELD_SEPARATOR = ":"


    override fun getAdInfo(multipleAd: IMultipleAd?): String {

        if (multipleAd == null) return ""

        return try {
            // A mix ad expands to every ad in every position of its posMap, and a plain IAdData
            // yields exactly one nine-field entry. Any other raw type falls back to the fields
            // that IMultipleAd itself exposes.
            when(val raw = multipleAd.rawData){
                is IMixAdData -> {
                    val adDataList = mutableListOf<IAdData?>()

                    // Null position entries and null ads are skipped while collecting. If none
                    // remain, the fold yields an empty string, and the trim below leaves it empty.
                    raw.posMap.entries.forEach { entry ->
                        entry.value?.ads?.forEach { ad ->
                            if (ad != null) {
                                adDataList.add(ad)
                            }
                        }
                    }

                    // Drop the trailing separator
                    adDataList.fold(StringBuilder()) { builder, iAdData ->
                        builder.append(iAdData?.id ?: "").append(FIELD_SEPARATOR)
                            .append(iAdData?.ecpm ?: "").append(FIELD_SEPARATOR)
                            .append(iAdData?.obtainType ?: "").append(FIELD_SEPARATOR)
                            .append(iAdData?.filter ?: "").append(FIELD_SEPARATOR)
                            .append(iAdData?.isVideo ?: "").append(FIELD_SEPARATOR)
                            .append(iAdData?.offlineShow ?: "").append(FIELD_SEPARATOR)
                            .append(iAdData?.admSource ?: "").append(FIELD_SEPARATOR)
                            .append(iAdData?.posStyle ?: "").append(FIELD_SEPARATOR)
                            .append(iAdData?.matSpec ?: "").append(AD_SEPARATOR)
                    }.toString().replaceFirst(".$".toRegex(), "")
                }

                is IAdData -> {
                    with(raw){
                        StringBuilder().append(id).append(FIELD_SEPARATOR)
                            .append(ecpm).append(FIELD_SEPARATOR)
                            .append(obtainType).append(FIELD_SEPARATOR)
                            .append(filter).append(FIELD_SEPARATOR)
                            .append(isVideo).append(FIELD_SEPARATOR)
                            .append(offlineShow).append(FIELD_SEPARATOR)
                            .append(admSource).append(FIELD_SEPARATOR)
                            .append(posStyle).append(FIELD_SEPARATOR)
                            .append(matSpec)
                            .toString()
                    }
                }

                else -> {
                    // Fields that IMultipleAd does not provide get placeholders: 0 for filter, and
                    // empty strings for offlineShow, admSource and matSpec. This keeps the
                    // nine-slot layout, e.g. id:ecpm:type:0:false:::style: .
                    StringBuilder().append(multipleAd.adId).append(FIELD_SEPARATOR)
                        .append(multipleAd.ecpm).append(FIELD_SEPARATOR)
                        .append(multipleAd.obtainType).append(FIELD_SEPARATOR)
                        .append(0).append(FIELD_SEPARATOR)
                        .append(multipleAd.isVideo).append(FIELD_SEPARATOR)
                        .append("").append(FIELD_SEPARATOR)
                        .append("").append(FIELD_SEPARATOR)
                        .append(multipleAd.posStyle).append(FIELD_SEPARATOR)
                        .append("")
                        .toString()
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
            ""
        }
    }

    /**
     * Each ad in the list contributes its nine fields plus a trailing pipe, and the final pipe is
     * then cut off, so two ads give a:...:x|b:...:y. A null or empty list returns an empty string
     * before any formatting.
     */
    override fun getAdInfo(adDataList: List<IAdData>?): String {

        if (adDataList.isNullOrEmpty()) return ""

        return try {
            adDataList.fold(StringBuilder()) { builder, iAdData ->
                iAdData?.let { ad ->
                    builder.append(ad.id).append(FIELD_SEPARATOR)
                        .append(ad.ecpm).append(FIELD_SEPARATOR)
                        .append(ad.obtainType).append(FIELD_SEPARATOR)
                        .append(ad.filter).append(FIELD_SEPARATOR)
                        .append(ad.isVideo).append(FIELD_SEPARATOR)
                        .append(ad.offlineShow).append(FIELD_SEPARATOR)
                        .append(ad.admSource).append(FIELD_SEPARATOR)
                        .append(ad.posStyle).append(FIELD_SEPARATOR)
                        .append(ad.matSpec).append(AD_SEPARATOR)
                }
                builder
            }.toString().replaceFirst(".$".toRegex(), "")
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
            ""
        }
    }

}
