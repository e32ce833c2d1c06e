/*
 * Converts a BoundingBox to and from a JSON object that holds only its northEast and southWest
 * corners, using Moshi's Point adapter for each. Reading accepts the keys in any order and leaves
 * a missing corner null, without any default. Writing always emits both keys in a fixed order.
 */
package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BoundingBoxJsonAdapter(moshi: Moshi) :
    JsonAdapter<BoundingBox>() {
    override fun fromJson(reader: JsonReader): BoundingBox {
        var northEast: Point? = null
        var southWest: Point? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A key that appears twice keeps the last value read.
                0 -> northEast = this.pointAdapter.fromJson(reader)

                1 -> southWest = this.pointAdapter.fromJson(reader)

                -1 -> {         // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This uses the primary constructor, so a missing corner stays null. The box's edge
        // accessors will then throw until that corner is set.
        return BoundingBox(northEast, southWest)
    }

    public override fun toJson(writer: JsonWriter, value: BoundingBox?) {
        // Writing a null box fails fast; nullable values need the nullSafe wrapper.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("northEast")
        this.pointAdapter.toJson(writer, value.northEast)
        writer.name("southWest")
        this.pointAdapter.toJson(writer, value.southWest)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(BoundingBox)"
    }

    private val options: JsonReader.Options = JsonReader.Options.of("northEast",
        "southWest")

    /**
     * One adapter serves both corners; the "northEast" name only labels it in Moshi's error
     * messages.
     */
    private val pointAdapter: JsonAdapter<Point> =
        moshi.adapter(Point::class.java, emptySet(), "northEast")
}
