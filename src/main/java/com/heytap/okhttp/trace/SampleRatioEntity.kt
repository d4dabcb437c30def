/*
 * Holds a sampling ratio, an update period and an upload URL, each bound to a cloud-config field
 * index and defaulting to zero or empty.
 */
package com.heytap.okhttp.trace

import com.heytap.nearx.cloudconfig.anotation.FieldIndex

data class SampleRatioEntity(
    @field:FieldIndex(index = 1) val sampleRatio: Int = 0,
    @field:FieldIndex(index = 2) val updatePeriod: Int = 0,
    @field:FieldIndex(index = 3) val uploadUrl: String = ""
)
