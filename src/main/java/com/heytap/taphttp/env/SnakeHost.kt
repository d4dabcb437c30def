package com.heytap.taphttp.env

object SnakeHost {
    /**
     * Empty string unless it is edited.
     */
    val HOST_RLS: String = "" //replace your host
}
