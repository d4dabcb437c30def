package com.ixtavio.ad.overseas.base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {

    /**
     * Formats a time in milliseconds, given as text, as "yyyy-MM-dd HH:mm:ss"; text that is no
     * number is handed back as it is.
     */
    @JvmStatic
    fun longToFormatTime(time: String?): String {
        val millis = time?.toLongOrNull() ?: return time.orEmpty()
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the device's time
        // zone applies.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))
    }
}
