package com.heytap.ad.show.gateway.overseas

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * The format of an ad's markup (AdmData). No format is told apart yet, so every ad has the default.
 */
enum class AdFormat(
    override val value: Int
) : WireEnum {
    AD_FORMAT_UNKNOWN(0);

    companion object {
        /**
         * Value 0 is the proto3 default: a field holding it is left off the wire and reads back as
         * AD_FORMAT_UNKNOWN.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<AdFormat> = object : EnumAdapter<AdFormat>(
            AdFormat::class,
            Syntax.PROTO_3,
            AD_FORMAT_UNKNOWN
        ) {
            override fun fromValue(value: Int): AdFormat? = AdFormat.fromValue(value)
        }

        /**
         * Null for a value this build does not know.
         */
        @JvmStatic
        fun fromValue(value: Int): AdFormat? = when (value) {
            // A new constant needs its own branch here, or its value decodes as unknown.
            0 -> AD_FORMAT_UNKNOWN
            else -> null
        }
    }
}
