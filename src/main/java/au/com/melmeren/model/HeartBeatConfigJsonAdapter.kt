/*
 * Converts HeartBeatConfig to and from a JSON object with one key, heartbeatInterval, using
 * Moshi's int adapter for the value. fromJson records in a bit mask whether that key appeared,
 * then picks how to build the object. If the key was present it calls the plain constructor. If it
 * was absent it uses Kotlin's default-argument constructor, found by reflection and cached in
 * constructorRef, so the declared default applies. toJson always writes the key.
 */
package au.com.melmeren.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class HeartBeatConfigJsonAdapter(moshi: Moshi) : JsonAdapter<HeartBeatConfig>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("heartbeatInterval")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "heartbeatInterval"
        )

    /**
     * fromJson fills this lazily; two threads may both look the constructor up and store
     * equivalent results.
     */
    @Volatile
    private var constructorRef: Constructor<HeartBeatConfig>? = null

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("HeartBeatConfig").append(')')
        }

    @Suppress("BooleanLiteralArgument")
    override fun fromJson(reader: JsonReader): HeartBeatConfig {
        var heartbeatInterval: Int? = 0

        reader.beginObject()
        // Bit 0 set means heartbeatInterval was absent, and reading the key clears it, so
        // {"heartbeatInterval": 3600} leaves 0xFFFFFFFE while {} leaves -1.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    heartbeatInterval = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("heartbeatInterval",
                            "heartbeatInterval", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (mask0 == 0xFFFFFFFE.toInt()) {
            HeartBeatConfig(
                heartbeatInterval = heartbeatInterval!!
            )
        } else {
            // Passing mask -1 marks the parameter as defaulted, so the placeholder 0 is ignored
            // and 21600 is used.
            val constructorRef =
                this.constructorRef ?:
                    HeartBeatConfig::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                            this.constructorRef = it
                        }
            constructorRef.newInstance(
                heartbeatInterval,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: HeartBeatConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("heartbeatInterval")
        intAdapter.toJson(writer, value_.heartbeatInterval)
        writer.endObject()
    }
}
