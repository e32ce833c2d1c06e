/*
 * Reads and writes Speed as a JSON object with magnitude and accuracy fields, in the form of a
 * Moshi generated adapter. fromJson records which fields appeared in a bit mask. When both
 * appeared, it calls the plain constructor. Otherwise it calls Kotlin's synthetic defaults
 * constructor, which it finds by reflection and keeps in a volatile field. toJson writes both
 * fields in a fixed order and rejects a null value.
 */
package au.com.melmeren.point.net.engine

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class SpeedJsonAdapter(moshi: Moshi) : JsonAdapter<Speed>() {
    private val options: JsonReader.Options = JsonReader.Options.of("magnitude", "accuracy")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
            kotlin.collections.emptySet(), "magnitude")

    @Volatile
    private var constructorRef: Constructor<Speed>? = null

    override fun fromJson(reader: JsonReader): Speed {
        var magnitude: Float? = 0.0f
        var accuracy: Float? = 0.0f
        // Bit 0 stands for magnitude and bit 1 for accuracy; a bit still set means the field was
        // not read, so the defaults constructor uses the default for it.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // A JSON null is rejected with an exception rather than replaced by the
                    // default.
                    magnitude = this.floatAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("magnitude", "magnitude", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    accuracy = this.floatAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("accuracy", "accuracy", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown names are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means bits 0 and 1 are both cleared, so both fields came from JSON; an object
        // with only magnitude leaves 0xfffffffe, and accuracy then takes its default.
        return if (mask0 == 0xfffffffc.toInt()) {
            Speed(magnitude = magnitude!!, accuracy = accuracy!!)
        } else {
            // The reflective lookup is stored in constructorRef so later partial objects reuse it.
            val localConstructor: Constructor<Speed> = this.constructorRef ?:
                    Speed::class.java.getDeclaredConstructor(java.lang.Float.TYPE, java.lang
                            .Float.TYPE, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }

            // The trailing null fills the DefaultConstructorMarker parameter, and mask0 tells the
            // constructor which arguments to replace by defaults.
            localConstructor.newInstance(magnitude, accuracy, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Speed?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("magnitude")
        this.floatAdapter.toJson(writer, value_.magnitude)
        writer.name("accuracy")
        this.floatAdapter.toJson(writer, value_.accuracy)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(27) {
            append("GeneratedJsonAdapter")
            append("(Speed)")
        }
    }
}
