/*
 * Adapts an IAdData to the float template ad base class by answering each of its getters from the
 * ad data. String fields that are null come back as empty strings. The channel is fixed to the
 * ad-server channel, and validity is decided by the data itself.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad.template

import android.content.Context
import com.ixtavio.acs.base.ad.api.utils.AcsAdUtils
import com.ixtavio.overseas.ad.api.IAdData
import com.ixtavio.overseas.ad.api.IViewMonitorListener
import com.ixtavio.overseas.ad.biz.mix.interapi.utils.AdUrlUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.strategy.api.response.AppInfo

class MixTemplateFloatAd(context: Context, private val mAdData: IAdData): AbsFloatTemplateAd(context, mAdData), IViewMonitorListener {

    private val logTag = "MixTemplateFloatAdImpl"

    override fun getImageUrl(): String {
        return mAdData.picUrl ?: ""
    }

    override fun getTag(): String {
        return logTag
    }

    override fun getAdId(): String {
        return mAdData.id ?: ""
    }

    override fun getAdReqId(): String {
        return mAdData.reqId ?: ""
    }

    /**
     * Brand ads get their URL from AcsAdUtils and all other ads from AdUrlUtils; both build it
     * from the same ad data.
     */
    override fun getAdUrl(): String {
        if (mAdData.isBrandAd) { //品牌广告的链接单独处理
            return AcsAdUtils.getAdUrl(mAdData)
        }
        return AdUrlUtils.getAdUrl(mAdData)
    }

    override fun getAppInfo(): AppInfo? {
        return mAdData.appInfo
    }

    override fun getChainId(): String {
        return mAdData.chainId ?: ""
    }

    override fun getChannel(): Int {
        return Channel.ADSERVER.value
    }

    override fun getCreative(): Int {
        return mAdData.creative
    }

    /**
     * Returns the mediaReqId value seen by this class rather than the ad data's own reqId.
     */
    override fun getCustomReqId(): String {
        return mediaReqId
    }

    override fun getMediaReqId(): String {
        return mAdData.mediaReqId ?: ""
    }

    /**
     * Returns adReqId from the class scope, unlike getAdReqId, which reads mAdData.reqId directly.
     */
    override fun getReqId(): String {
        return adReqId
    }

    override fun getTraceId(): String {
        return mAdData.traceId ?: ""
    }

    override fun getUiType(): Int {
        return mAdData.uiType
    }

    override fun isAdValid(): Boolean {
        return mAdData.isAdValid()
    }

}
