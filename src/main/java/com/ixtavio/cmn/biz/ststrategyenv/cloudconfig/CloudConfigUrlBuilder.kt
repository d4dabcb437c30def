/*
 * Builds the cloud-config URL by appending a fixed suffix, decoded once, to the host that
 * CloudConfigCacheManager resolves for the region.
 */
package com.ixtavio.cmn.biz.ststrategyenv.cloudconfig

import android.content.Context
import com.ixtavio.cmn.biz.ststrategyenv.host.HostUtil

internal object CloudConfigUrlBuilder {
    private val suffixLazy = lazy {
        HostUtil.decodeBytes(HostUtil.getSuffixBytes())
    }

    private val suffix: String by suffixLazy

    @JvmStatic
    fun getCloudConfigUrl(context: Context?, region: String?, readMemCache: Boolean): String {
        var url = ""
        // A null context yields "".
        context?.let {
            val curCacheHost = CloudConfigCacheManager.getCloudConfigHost(it, region,readMemCache)
            // An unresolved host yields "" rather than the suffix alone.
            if (curCacheHost.isNotEmpty()){
                url = "$curCacheHost$suffix"
            }
        }
        return url
    }
}
