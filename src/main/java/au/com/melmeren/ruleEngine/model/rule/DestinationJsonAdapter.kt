/*
 * Converts Destination to and from JSON objects with the keys name, address, destinationId and
 * location. Reading collects each field into a local as its key appears, in any order, then builds
 * the Destination once the object closes; writing emits the four keys in a fixed order. Field
 * values go through adapters fetched from the Moshi passed in, so that Moshi must be able to
 * handle Point.
 */
package au.com.melmeren.ruleEngine.model.rule

import au.com.melmeren.model.geo.Point
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DestinationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Destination>() {
    /**
     * Positions in this list are the indexes that selectName returns in fromJson, so reordering it
     * means renumbering the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "address", "destinationId", "location")

    /**
     * Serves both name and destinationId.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val addressAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "address")

    private val locationAdapter: JsonAdapter<Point> =
        moshi.adapter(Point::class.java, emptySet(), "location")

    override fun fromJson(reader: JsonReader): Destination {
        var name: String? = null
        var address: String? = null
        var destinationId: String? = null
        var location: Point? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An explicit JSON null for name, destinationId or location fails here with
            // unexpectedNull, while address accepts null; a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> address = addressAdapter.fromJson(reader)
                2 -> destinationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("destinationId", "destinationId", reader)
                3 -> location = locationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location", "location", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Keys that never appeared are still null here, so a missing required key fails with
        // missingProperty, while a missing address simply becomes null.
        return Destination(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            address = address,
            destinationId = destinationId ?: throw Util.missingProperty("destinationId", "destinationId", reader),
            location = location ?: throw Util.missingProperty("location", "location", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Destination?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("address")
        addressAdapter.toJson(writer, value_.address)
        writer.name("destinationId")
        stringAdapter.toJson(writer, value_.destinationId)
        writer.name("location")
        locationAdapter.toJson(writer, value_.location)
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter").append('(').append("Destination").append(')')
    }
}
