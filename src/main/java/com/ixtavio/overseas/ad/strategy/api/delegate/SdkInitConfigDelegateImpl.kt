/*
 * Decides per channel and region whether a channel's SDK may be initialised, using the cloud
 * config's banned regions. It also reports whether the app's region counts as a GDPR region.
 */
package com.ixtavio.overseas.ad.strategy.api.delegate

import android.content.Context
import com.ixtavio.ad.overseas.base.utils.AdRegionUtil
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.cmn.biz.ext.RegionTool
import com.ixtavio.overseas.ad.cmn.base.delegate.ISdkInitConfigDelegate
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.CloudConfigInitUtil

/**
 * The channel-init cloud config (with CloudConfigInitUtil's built-in ban lists) as
 * SdkInitConfigDelegate answers it.
 */
object SdkInitConfigDelegateImpl : ISdkInitConfigDelegate {

    /**
     * This fails open: with no context at all, no config for the channel, or no bannedRegions, the
     * channel may init.
     */
    override fun canInit(context: Context?, channel: Int, region: String?): Boolean {
        val realContext = context ?: ContextHelper.getAppContext() ?: return true
        val banned = CloudConfigInitUtil.getConfigForChannel(realContext, channel)?.bannedRegions ?: return true
        // Each banned entry is trimmed and compared ignoring case. For example, "IN, ru" with
        // region "RU" gives false. A null or empty region is always allowed.
        return region.isNullOrEmpty() || banned.split(",").none { it.trim().equals(region, ignoreCase = true) }
    }

    override fun isGDPR(): Boolean =
        AdRegionUtil.isGdprRegion(ContextHelper.getAppContext()?.let { RegionTool.getRegion(it) })
}
