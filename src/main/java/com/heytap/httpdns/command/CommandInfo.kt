package com.heytap.httpdns.command

/**
 * Command info
 */
data class CommandInfo(val cmd: Int, val version: Long, val args: List<String>? = null)
