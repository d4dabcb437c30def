package com.heytap.ad.show.gateway.overseas

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * An interaction an ad supports. No ability is told apart yet, so every ad has the default.
 */
enum class AdAbility(
    override val value: Int
) : WireEnum {
    AD_ABILITY_UNKNOWN(0);

    companion object {
        /**
         * Value 0 is the proto3 default: a field holding it is left off the wire and reads back as
         * AD_ABILITY_UNKNOWN.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<AdAbility> = object : EnumAdapter<AdAbility>(
            AdAbility::class,
            Syntax.PROTO_3,
            AD_ABILITY_UNKNOWN
        ) {
            override fun fromValue(value: Int): AdAbility? = AdAbility.fromValue(value)
        }

        /**
         * Null for a value this build does not know.
         */
        @JvmStatic
        fun fromValue(value: Int): AdAbility? = when (value) {
            // A new constant needs its own branch here, or its value decodes as unknown.
            0 -> AD_ABILITY_UNKNOWN
            else -> null
        }
    }
}
