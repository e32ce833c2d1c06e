/*
 * Reads and writes a Point as a JSON object with "latitude" and "longitude" number keys, each
 * optional on input. A bit mask records which keys were read. When both were read, the public
 * constructor is used. Otherwise Kotlin's synthetic default-argument constructor is looked up by
 * reflection once, cached, and given the mask so that missing coordinates take their 0.0 default.
 */
package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PointJsonAdapter(moshi: Moshi) : JsonAdapter<Point>() {
    private val nameOptions: JsonReader.Options = JsonReader.Options.of("latitude",
            "longitude")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "latitude")

    @Volatile
    private var constructorRef: Constructor<Point>? = null

    override fun fromJson(reader: JsonReader): Point {
        reader.beginObject()
        var latitude: Double? = 0.0
        var longitude: Double? = 0.0
        // Starts with every bit set. Bit 0 stands for latitude and bit 1 for longitude, and each
        // is cleared when its key is read.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(nameOptions)) {
                0 -> {
                    latitude = doubleAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("latitude", "latitude", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    longitude = doubleAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("longitude", "longitude", reader)
                    mask = mask and 0x2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with its two low bits cleared. For example, a JSON object with only
        // latitude leaves the mask at 0xfffffffe, so bit 1 tells the constructor to use the
        // default for longitude.
        return if (mask == 0xfffffffc.toInt()) {
            @Suppress("UNCHECKED_CAST") Point(
                    latitude = latitude!!,
                    longitude = longitude!!
            )
        } else {
            // Two concurrent first calls may each look the constructor up, but either result is
            // equivalent, and the volatile field publishes the cached one.
            val localConstructor: Constructor<Point> = this.constructorRef ?:
                Point::class.java.getDeclaredConstructor(Double::class.java,
                        Double::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(latitude, longitude, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Point?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.endObject()
    }

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Point").append(')')
    }
}
