package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.entity

/** One key/value pair of the json cloud config. */
data class JsonConfigEntity(val configKey: String, val configValue: String)
