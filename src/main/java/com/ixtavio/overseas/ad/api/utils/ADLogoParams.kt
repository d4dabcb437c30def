package com.ixtavio.overseas.ad.api.utils

/**
 * What an ad label shows: its text, the kind of ad (type), whether it shows only in Russia, and the
 * compliance data (erid, advertiser url) the Russian label's tip opens.
 */
class ADLogoParams private constructor(builder: Builder) {
    /**
     * dialogLocationTag defaults to CALCULATE_DIALOG_LOCATION, so the tip picks its side from
     * where the label sits on screen. The FIXED_* values pin it above or below.
     */
    val content: String? = builder.content
    val type: Int = builder.type
    val onlyShowInRussia: Boolean = builder.onlyShowInRussia
    val erId: String? = builder.erId
    val url: String? = builder.url
    val dialogLocationTag: Int = builder.dialogLocationTag

    class Builder {
        /**
         * A null or empty content makes the label show the default ad text outside Russia.
         */
        internal var content: String? = null
        internal var type = 0
        internal var onlyShowInRussia = false
        internal var erId: String? = null
        internal var url: String? = null
        internal var dialogLocationTag = ComplianceInfoCheckHelper.CALCULATE_DIALOG_LOCATION

        fun setContent(content: String?) = apply { this.content = content }
        fun setType(type: Int) = apply { this.type = type }
        fun setOnlyShowInRussia(onlyShowInRussia: Boolean) = apply { this.onlyShowInRussia = onlyShowInRussia }
        fun setErId(erId: String?) = apply { this.erId = erId }
        fun setUrl(url: String?) = apply { this.url = url }
        fun setDialogLocationTag(tag: Int) = apply { this.dialogLocationTag = tag }
        fun build() = ADLogoParams(this)
    }
}
