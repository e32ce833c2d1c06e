/*
 * Converts a Fence to and from a JSON object with nine keys, handing each value to an adapter
 * taken from the supplied Moshi instance. fromJson reads the keys in any order into nullable
 * locals and records in a bitmask which defaulted properties were seen. It then either calls the
 * constructor directly or calls Kotlin's defaults constructor by reflection. toJson writes all
 * nine keys in a fixed order. The only mutable state shared between calls is the cached reflective
 * constructor.
 */
package au.com.melmeren.application.model.geo

import au.com.melmeren.model.geo.Geometry

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor
import java.util.Date

class FenceJsonAdapter(moshi: Moshi) : JsonAdapter<Fence>() {
    /**
     * The position of each key here is the index that selectName returns. The when branches in
     * fromJson must follow this order, or values land in the wrong variables.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "name",
            "description",
            "color",
            "applicationId",
            "accuracy",
            "id",
            "geometry",
            "lastUpdateTime",
            "creationTime"
        )

    /**
     * One String adapter serves name, description, color, applicationId and id. A JSON null from
     * it is rejected per field in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "name"
    )

    private val accuracyAdapter: JsonAdapter<Accuracy> = moshi.adapter(
        Accuracy::class.java,
        emptySet(), "accuracy"
    )

    private val geometryAdapter: JsonAdapter<Geometry> = moshi.adapter(
        Geometry::class.java,
        emptySet(), "geometry"
    )

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(
        Date::class.java,
        emptySet(), "lastUpdateTime"
    )

    /**
     * Holds the result of the reflective lookup. If two threads race on first use, each looks up
     * the same constructor, so either stored reference works.
     */
    @Volatile
    private var constructorRef: Constructor<Fence>? = null

    override fun fromJson(reader: JsonReader): Fence {
        var name: String? = null
        var description: String? = null
        var color: String? = null
        var applicationId: String? = null
        var accuracy: Accuracy? = null
        var id: String? = null
        var geometry: Geometry? = null
        var lastUpdateTime: Date? = null
        var creationTime: Date? = null
        // Starts with every bit set, and bit n stands for constructor parameter n. A bit is
        // cleared only when that parameter's value is read, so the bits left set tell the defaults
        // constructor which parameters to fill with defaults. Bits 0 (name) and 6 (geometry) are
        // never cleared because those properties are required.
        var _mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws even though the local is nullable; a null local
                // means only that the key was absent. A repeated key overwrites the earlier value.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> {
                    description = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "description",
                            "description",
                            reader
                        )
                    _mask = _mask and 2.inv()
                }
                2 -> {
                    color = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("color", "color", reader)
                    _mask = _mask and 4.inv()
                }
                3 -> {
                    applicationId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "applicationId",
                            "applicationId",
                            reader
                        )
                    _mask = _mask and 8.inv()
                }
                4 -> {
                    accuracy = accuracyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("accuracy", "accuracy", reader)
                    _mask = _mask and 0x10.inv()
                }
                5 -> {
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    _mask = _mask and 0x20.inv()
                }
                6 -> geometry = geometryAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("geometry", "geometry", reader)
                7 -> {
                    lastUpdateTime = dateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "lastUpdateTime",
                            "lastUpdateTime",
                            reader
                        )
                    _mask = _mask and 0x80.inv()
                }
                8 -> {
                    creationTime = dateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "creationTime",
                            "creationTime",
                            reader
                        )
                    _mask = _mask and 0x100.inv()
                }
                -1 -> {
                    // selectName returns -1 without consuming an unknown name, so both the name
                    // and its value are skipped to leave the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffe41 leaves set only bits 0 and 6 and the bits above 8, and the mask reaches it
        // once all seven defaulted keys were read. For example, if only color is missing, bit 2
        // stays set, the mask is 0xfffffe45, and the reflective branch runs.
        if (_mask == 0xfffffe41.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Fence(
                name = name
                    ?: throw Util.missingProperty("name", "name", reader),
                description = description!!,
                color = color!!,
                applicationId = applicationId!!,
                accuracy = accuracy!!,
                id = id!!,
                geometry = geometry
                    ?: throw Util.missingProperty("geometry", "geometry", reader),
                lastUpdateTime = lastUpdateTime!!,
                creationTime = creationTime!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Fence> =
                this.constructorRef ?: Fence::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java,
                    String::class.java, String::class.java,
                    Accuracy::class.java, String::class.java,
                    Geometry::class.java, Date::class.java,
                    Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Absent defaulted values are passed as null, and the mask makes the constructor
            // substitute their defaults. Missing name or geometry still throws a missing-property
            // error naming the key.
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader), // name
                description, // description
                color, // color
                applicationId, // applicationId
                accuracy, // accuracy
                id, // id
                geometry ?: throw Util.missingProperty("geometry", "geometry", reader), // geometry
                lastUpdateTime, // lastUpdateTime
                creationTime, // creationTime
                _mask, // mask
                null // DefaultConstructorMarker
            )
        }
    }

    /**
     * Every key is written, even when its value equals the default. A null Fence is rejected, so
     * callers wrap the adapter with nullSafe to allow it.
     */
    override fun toJson(writer: JsonWriter, value_: Fence?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.name("applicationId")
        stringAdapter.toJson(writer, value_.applicationId)
        writer.name("accuracy")
        accuracyAdapter.toJson(writer, value_.accuracy)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("geometry")
        geometryAdapter.toJson(writer, value_.geometry)
        writer.name("lastUpdateTime")
        dateAdapter.toJson(writer, value_.lastUpdateTime)
        writer.name("creationTime")
        dateAdapter.toJson(writer, value_.creationTime)
        writer.endObject()
    }

    override fun toString(): String {
        // 27 is the exact length of GeneratedJsonAdapter(Fence): 21 + 5 + 1 characters.
        return buildString(27) {
            append("GeneratedJsonAdapter(").append("Fence").append(')')
        }
    }
}
