package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.entity

/**
 * The channel-init config of one channel: the regions (comma separated) where the channel's SDK
 * must not be initialised or used.
 */
data class SdkInitConfigEntity(val channel: String, val bannedRegions: String)
