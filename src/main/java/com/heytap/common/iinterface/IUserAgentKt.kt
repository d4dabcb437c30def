/*
 * Registers a fixed user-agent string as an IUserAgent component on a HeyCenter and reads it back.
 * defaultUserAgent returns null when nothing is registered.
 */
@file:JvmName("IUserAgentKt")

package com.heytap.common.iinterface

import com.heytap.nearx.taphttp.core.HeyCenter

internal fun defaultUserAgent(heyCenter: HeyCenter?): String? {
    return heyCenter?.getComponent(IUserAgent::class.java)?.userAgent()
}

fun HeyCenter.setDefaultUserAgent(userAgent: String) {
    regComponent(IUserAgent::class.java, object : IUserAgent {

        override fun userAgent(): String {
            return userAgent
        }

    })
}
