/*
 * Reads a signal value for Wi-Fi or mobile networks, returning fixed fallback numbers instead of
 * throwing, and turns a counter difference over a time span into a rate.
 */
package com.heytap.okhttp.extension.hubble.weaknet

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager

internal object WeakNetHelper {

    fun getSignalValue(networkType: String, context: Context?): Int {
        return if ("WIFI" == networkType) {
            getWlanSignalValue(context)
        } else {
            getMobileNetSignalValue(context)
        }
    }

    /**
     * Returns the RSSI, or 1 when connection info is missing or the lookup throws, as a null
     * context does on the cast.
     */
    private fun getWlanSignalValue(context: Context?): Int {
        return try {
            (context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.rssi ?: 1
        } catch (e: Exception) {
            1
        }
    }

    private fun getMobileNetSignalValue(context: Context?): Int {
        return try {
            (context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).let {
                when {
                    // The level needs API 28. A null strength gives -1, while older releases and
                    // failures give -2.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> it.signalStrength?.level ?: -1
                    else -> -2
                }
            }
        } catch (e: Exception) {
            -2
        }
    }

    /**
     * Example: start 0, end 131072 and time 1000 give 8 * 131072 * 1000 / 1000 = 1048576, then /
     * 1024 / 1024 = 1.0.
     */
    fun calculationBandwidth(start: Long, end: Long, time: Long): Float {
        return ((8 * (end - start) * 1000.0f / time).toFloat()) / 1024f / 1024f
    }

}
