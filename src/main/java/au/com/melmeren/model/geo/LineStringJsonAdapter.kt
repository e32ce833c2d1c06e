/*
 * Converts a LineString to and from a JSON object whose only recognised key is "vertices", a list
 * of points handled by the list adapter obtained from Moshi. Reading walks the object's names once
 * and keeps the last vertices value seen. Every other key is skipped together with its value.
 * Writing emits that single key.
 */
package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LineStringJsonAdapter(moshi: Moshi) : JsonAdapter<LineString>() {
    /**
     * In selectName, index 0 corresponds to "vertices" and -1 means a name outside this list.
     */
    private val nameOptions: JsonReader.Options = JsonReader.Options.of("vertices")

    private val verticesAdapter: JsonAdapter<List<Point>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Point::class.java), emptySet(),
        "vertices")

    override fun fromJson(reader: JsonReader): LineString {
        reader.beginObject()
        var vertices: List<Point>? = null
        while (reader.hasNext()) {
            when (reader.selectName(nameOptions)) {
                0 -> vertices = verticesAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("vertices", "vertices",
                                reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Unlike PolygonJsonAdapter, a missing key is an error here instead of defaulting to an
        // empty list, so {} fails while {"vertices":[]} gives an empty line.
        return LineString(
                vertices = vertices ?: throw Util.missingProperty("vertices", "vertices", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LineString?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vertices")
        verticesAdapter.toJson(writer, value.vertices)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("LineString").append(')')
    }
}
