package com.ixtavio.overseas.ad.biz.mix.api

import android.content.Context
import com.ixtavio.overseas.ad.api.OapsDownloadConfig

/**
 * What the own-ads module starts with: the application context and the store download config.
 */
class MixInitParam private constructor(val context: Context, val downloadConfig: OapsDownloadConfig?) {

    class Builder(private val context: Context) {
        private var downloadConfig: OapsDownloadConfig? = null

        fun setDownloadConfig(downloadConfig: OapsDownloadConfig?) = apply { this.downloadConfig = downloadConfig }

        /**
         * The application context is kept so the module does not hold an activity. A context with
         * none is kept as it is.
         */
        fun build() = MixInitParam(context.applicationContext ?: context, downloadConfig)
    }
}
