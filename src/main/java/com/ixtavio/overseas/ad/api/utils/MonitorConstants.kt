package com.ixtavio.overseas.ad.api.utils

/**
 * Macros that tracking urls may hold; MonitorReportUtils fills them in before a url is fetched.
 */
object MonitorConstants {

    /** Device macros: model, OS version, language, network, screen size, country, user agent,
     * referrer, carrier, connection type, region, OS, package, app version. */
    @JvmField
    val KEY_ARRAY_DEVICE = arrayOf(
        "\$m\$", "\$ov\$", "\$lan\$", "\$nt\$", "\$w\$", "\$h\$", "\$c\$", "\$ua\$", "\$rf\$",
        "\$ca\$", "\$ct\$", "\$rg\$", "\$os\$", "\$pkg\$", "\$av\$"
    )

    /** Event macros: action source, play progress, click down/up points, click area, index,
     * jump result, click result, content urls. */
    @JvmField
    val KEY_ARRAY_EVENT = arrayOf(
        "\$as\$", "\$progress\$", "\$dx\$", "\$dy\$", "\$ux\$", "\$uy\$", "\$cp\$", "\$ci\$",
        "\$jr\$", "\$cr\$", "__CONTENT__"
    )
}
