/*
 * Converts CrossedFence to and from a JSON object with the keys fenceId, fenceName, crossTime and
 * location, through Moshi. Field values go through adapters obtained from the given Moshi
 * instance, so crossTime and location are encoded by whatever adapters it holds for Instant and
 * LocationDetails. All four keys are required: fromJson throws on an explicit null or a missing
 * key, and skips unknown keys.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.point.model.LocationDetails

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import org.threeten.bp.Instant

internal class CrossedFenceJsonAdapter(moshi: Moshi) : JsonAdapter<CrossedFence>() {
    /**
     * The indices returned by selectName follow this order and must match the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "fenceId", "fenceName", "crossTime", "location")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "fenceId")

    private val instantAdapter: JsonAdapter<Instant> =
            moshi.adapter(Instant::class.java, emptySet(), "crossTime")

    private val locationDetailsAdapter: JsonAdapter<LocationDetails> =
            moshi.adapter(LocationDetails::class.java, emptySet(), "location")

    /**
     * Capacity 34 is the exact length: 21 for "GeneratedJsonAdapter(", 12 for "CrossedFence" and 1
     * for ")".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("CrossedFence").append(')') }

    override fun fromJson(reader: JsonReader): CrossedFence {
        var fenceId: String? = null
        var fenceName: String? = null
        var crossTime: Instant? = null
        var location: LocationDetails? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order; a repeated key overwrites the value read earlier.
            when (reader.selectName(options)) {
                0 -> {
                    fenceId = stringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected at once, while an absent key is caught
                    // after the object ends.
                    if (fenceId == null) {
                        throw Util.unexpectedNull("fenceId", "fenceId", reader)
                    }
                }
                1 -> {
                    fenceName = stringAdapter.fromJson(reader)
                    if (fenceName == null) {
                        throw Util.unexpectedNull("fenceName", "fenceName", reader)
                    }
                }
                2 -> {
                    crossTime = instantAdapter.fromJson(reader)
                    if (crossTime == null) {
                        throw Util.unexpectedNull("crossTime", "crossTime", reader)
                    }
                }
                3 -> {
                    location = locationDetailsAdapter.fromJson(reader)
                    if (location == null) {
                        throw Util.unexpectedNull("location", "location", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the unknown key's whole value, including nested objects
                    // or arrays, so reading resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No property has a default, so any key absent from the input raises missingProperty
        // naming that key.
        return CrossedFence(
                fenceId = fenceId ?: throw Util.missingProperty("fenceId", "fenceId", reader),
                fenceName = fenceName ?: throw Util.missingProperty("fenceName", "fenceName",
                        reader),
                crossTime = crossTime ?: throw Util.missingProperty("crossTime", "crossTime",
                        reader),
                location = location ?: throw Util.missingProperty("location", "location", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CrossedFence?) {
        // A null value is refused; callers must wrap this adapter with nullSafe to write one.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // All four keys are written in this fixed order, whatever order they were read in.
        writer.beginObject()
        writer.name("fenceId")
        stringAdapter.toJson(writer, value_.fenceId)
        writer.name("fenceName")
        stringAdapter.toJson(writer, value_.fenceName)
        writer.name("crossTime")
        instantAdapter.toJson(writer, value_.crossTime)
        writer.name("location")
        locationDetailsAdapter.toJson(writer, value_.location)
        writer.endObject()
    }
}
