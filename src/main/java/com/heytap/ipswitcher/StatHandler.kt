/*
 * Takes statistic events as a name plus key/value pairs and writes them to the debug log under the
 * "IPv6 StatHandler" tag; nothing is written when no logger is given.
 */
package com.heytap.ipswitcher

import android.content.Context

import com.heytap.common.Logger
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class StatHandler(
    val context: Context,
    val appCode: Int = HttpStatHelper.APP_CODE,
    val statisticCallback: StatisticCallback?,
    val logger:Logger?,
    val executor:Executor = Executors.newSingleThreadExecutor()

) {
    private val packageName: String by lazy {
        context.packageName
    }

    /**
     * Read lazily on first use; any failure while reading the package info gives 0.
     */
    private val versionCode: Int by lazy {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (th: Throwable) {
            0
        }
    }

    fun onEvent(event: String, vararg keyValue: Pair<String, String>) {
        logger?.d("IPv6 StatHandler","event $event,value ${keyValue.toMap()}")
    }

}
