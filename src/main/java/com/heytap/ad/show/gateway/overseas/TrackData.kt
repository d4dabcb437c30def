/*
 * Defines a proto3 message with an unsigned event number and a list of URL strings, and the Wire
 * adapter that turns it into bytes and back. Encoding and decoding keep any unrecognised field
 * bytes in unknownFields, so they survive a round trip. The same three values drive equality,
 * hashing, printing and copying.
 */
package com.heytap.ad.show.gateway.overseas

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * 上报数据结构
 */
class TrackData(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        schemaIndex = 0,
        label = WireField.Label.OMIT_IDENTITY
    )
    val event: Int = 0,
    urls: List<String> = emptyList(),
    unknownFields:
    ByteString = ByteString.EMPTY
) : Message<TrackData, Nothing>(ADAPTER, unknownFields) {

    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 1,
        label = WireField.Label.REPEATED
    )
    /**
     * The constructor list is copied into an immutable list here, so later changes to the caller's
     * list do not reach this message.
     */
    val urls: List<String> = immutableCopyOf("urls", urls)

    /**
     * Shouldn't be used in Kotlin programs
     */
    @Deprecated(level = DeprecationLevel.HIDDEN, message = "Shouldn't be used in Kotlin")
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Unknown field bytes take part in equality, so two messages with the same event and urls are
     * still unequal if their unknown bytes differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is TrackData) return false
        if (unknownFields != other.unknownFields) return false
        if (event != other.event) return false
        if (urls != other.urls) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in a field inherited from Message, with 0 meaning not yet computed; a
        // result that happens to be 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + event.hashCode()
            result = result * 37 + urls.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """event=$event"""
        // The event is always printed, even when it is 0, while urls appear only when the list is
        // non-empty.
        if (urls.isNotEmpty()) result += """urls=${sanitize(urls)}"""
        return result.joinToString(prefix = "TrackData{", separator = ", ", postfix = "}")
    }

    fun copy(
        event: Int = this.event,
        urls: List<String> = this.urls,
        unknownFields: ByteString = this.unknownFields
    ): TrackData =
        TrackData(event, urls, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TrackData> = object : ProtoAdapter<TrackData>(
            FieldEncoding.LENGTH_DELIMITED,
            TrackData::class,
            "type.googleapis.com/overseas.TrackData",
            Syntax.PROTO_3,
            null,
            "mix_ad_response.proto"
        ) {
            override fun encodedSize(value: TrackData): Int {
                var size = value.unknownFields.size
                // An event of 0 is skipped, as proto3 omits default values; with event 0, no urls
                // and no unknown bytes the size is 0.
                if (value.event != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.event)
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.urls)
                return size
            }

            override fun encode(writer: ProtoWriter, value: TrackData) {
                if (value.event != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.event)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.urls)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills bytes from the end, so fields are written in the opposite
            // order to give the same layout: tag 1, then tag 2, then unknown bytes.
            override fun encode(writer: ReverseProtoWriter, value: TrackData) {
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.urls)
                if (value.event != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.event)
            }

            override fun decode(reader: ProtoReader): TrackData {
                // If tag 1 is absent the event stays 0; if tag 1 appears twice, the last value
                // wins.
                var event: Int = 0
                val urls = mutableListOf<String>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> event = ProtoAdapter.UINT32.decode(reader)
                        // Each tag-2 record appends one string in wire order, so no records yields
                        // an empty list.
                        2 -> urls.add(ProtoAdapter.STRING.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return TrackData(
                    event = event,
                    urls = urls,
                    unknownFields = unknownFields
                )
            }

            // Redaction only drops unknown bytes; the event and urls are kept as they are.
            override fun redact(value: TrackData): TrackData = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
