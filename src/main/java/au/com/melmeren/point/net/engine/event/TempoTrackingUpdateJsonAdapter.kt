/*
 * Reads and writes TempoTrackingUpdate as a flat JSON object with four keys. The constructor
 * fetches the delegate adapters from Moshi once. fromJson matches each key against the options
 * table by index and hands its value to the matching delegate. toJson writes the four keys in a
 * fixed order.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.ruleEngine.model.rule.Destination
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TempoTrackingUpdateJsonAdapter(moshi: Moshi) : JsonAdapter<TempoTrackingUpdate>() {
    /**
     * The order of these names fixes the indices 0 to 3 that selectName returns in fromJson, so
     * reordering them would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("triggerChainId", "eta",
            "etaDirection", "destination")

    /**
     * triggerChainId and etaDirection share this adapter because both are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "triggerChainId")

    /**
     * javaObjectType picks the boxed Integer type rather than the primitive int, which matches the
     * nullable eta.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "eta")

    private val nullableDestinationAdapter: JsonAdapter<Destination?> =
            moshi.adapter(Destination::class.java, emptySet(), "destination")

    override fun fromJson(reader: JsonReader): TempoTrackingUpdate {
        var triggerChainId: String? = null
        var eta: Int? = null
        var etaDirection: String? = null
        var destination: Destination? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> triggerChainId = nullableStringAdapter.fromJson(reader)
                1 -> eta = nullableIntAdapter.fromJson(reader)
                2 -> etaDirection = nullableStringAdapter.fromJson(reader)
                3 -> destination = nullableDestinationAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra fields in the
                    // input do not fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key missing from the input leaves its field null, and for a repeated key the last
        // value read wins.
        return TempoTrackingUpdate(
                triggerChainId = triggerChainId,
                eta = eta,
                etaDirection = etaDirection,
                destination = destination
        )
    }

    override fun toJson(writer: JsonWriter, value_: TempoTrackingUpdate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in the same order as the options table, and each value is written by the
        // delegate for its type.
        writer.beginObject()
        writer.name("triggerChainId")
        nullableStringAdapter.toJson(writer, value_.triggerChainId)

        writer.name("eta")
        nullableIntAdapter.toJson(writer, value_.eta)

        writer.name("etaDirection")
        nullableStringAdapter.toJson(writer, value_.etaDirection)

        writer.name("destination")
        nullableDestinationAdapter.toJson(writer, value_.destination)

        writer.endObject()
    }

    override fun toString(): String {
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("TempoTrackingUpdate")
            append(')')
        }
    }
}
