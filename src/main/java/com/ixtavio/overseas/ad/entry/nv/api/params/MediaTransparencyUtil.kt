/*
 * Builds the media transparency parameter for a native ad request. Caller-supplied pairs are
 * merged with page identifiers, and the map is serialized to JSON with Gson and percent-encoded
 * for a URI.
 */
package com.ixtavio.overseas.ad.entry.nv.api.params

import android.net.Uri
import com.google.gson.Gson
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

object MediaTransparencyUtil {

    private const val KEY_PAGE_ID = "pid" // 页面编号。
    private const val KEY_MODEL_ID = "mid"
    private const val KEY_POS_ID = "posId" // 广告位。
    private const val KEY_AD_POS_ID = "adPosId" // 广告位编号。


    @JvmStatic
    fun getMediaTransparencyString(reqNativeAdParams : ReqNativeAdParams) : String {
        val map = HashMap<String, String>()
        if (!reqNativeAdParams.mediaTransparency.isNullOrEmpty()) {
            map.putAll(reqNativeAdParams.mediaTransparency)
        }
        // Page fields are written after putAll, so they overwrite caller keys of the same name.
        // Without pageInfo, neither they nor mediaReqId and adPosId are added.
        reqNativeAdParams.pageInfo?.let { pageInfo ->
            map[KEY_PAGE_ID] = pageInfo.pageId.toString()
            map[KEY_MODEL_ID] = pageInfo.modelId.toString()
            map[KEY_POS_ID] = pageInfo.posId.toString()

            map["mediaReqId"] = reqNativeAdParams.mediaReqId
            map[KEY_AD_POS_ID] = reqNativeAdParams.posId
        }

        return try {
            // For example, a map holding only pid=3 becomes %7B%22pid%22%3A%223%22%7D. Any
            // exception yields an empty string.
            Uri.encode(Gson().toJson(map))
        } catch (e: Exception) {
            AdLogUtils.w("MediaTransparencyUtil", "getMediaTransparencyString.err:" + e.message)
            ""
        }
    }

}
