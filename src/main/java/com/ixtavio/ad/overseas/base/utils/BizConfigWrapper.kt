package com.ixtavio.ad.overseas.base.utils

/**
 * Names of the SDK's own stores.
 */
object BizConfigWrapper {
    /**
     * Changing this name points at a different store; values under the old one are not read.
     */
    const val sharedpreferenceName = "overseas_ad_biz_config"
}
