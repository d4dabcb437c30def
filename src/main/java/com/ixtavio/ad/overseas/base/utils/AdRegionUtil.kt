package com.ixtavio.ad.overseas.base.utils

import java.util.Locale

object AdRegionUtil {

    /**
     * Regions under the GDPR: the European Economic Area, the United Kingdom and Switzerland.
     */
    private val GDPR_REGIONS = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
        "GB", "UK", "CH"
    )

    /**
     * Whitespace and case are ignored, so " gb " matches; both "GB" and "UK" are accepted.
     */
    @JvmStatic
    fun isGdprRegion(region: String?): Boolean =
        region != null && region.trim().uppercase(Locale.ROOT) in GDPR_REGIONS
}
