/*
 * Reads and writes CrossedFenceDetails as a JSON object with the keys location and crossTime. Each
 * field's value is handed to an adapter obtained from the given Moshi instance when this adapter
 * is built. fromJson collects fields in any order and skips unknown keys. It builds the result
 * only after the object closes, throwing on a null value or a missing key.
 */
package au.com.melmeren.point.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import org.threeten.bp.Instant

internal class CrossedFenceDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<CrossedFenceDetails>() {

  /**
   * selectName returns an index into this list, so the 0 and 1 branches below depend on this
   * order.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("location", "crossTime")

  private val locationDetailsAdapter: JsonAdapter<LocationDetails> =
      moshi.adapter(LocationDetails::class.java, emptySet(), "location")

  private val instantAdapter: JsonAdapter<Instant> =
      moshi.adapter(Instant::class.java, emptySet(), "crossTime")

  override fun fromJson(reader: JsonReader): CrossedFenceDetails {
    var location: LocationDetails? = null
    var crossTime: Instant? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          location = locationDetailsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location",
              "location", reader)
        }
        1 -> {
          crossTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("crossTime",
              "crossTime", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Checked after endObject so keys may come in any order; a repeated key keeps its last value.
    return CrossedFenceDetails(
        location = location ?: throw Util.missingProperty("location", "location", reader),
        crossTime = crossTime ?: throw Util.missingProperty("crossTime", "crossTime", reader)
    )
  }

  /**
   * Writes location before crossTime; fromJson accepts either order.
   */
  override fun toJson(writer: JsonWriter, value_: CrossedFenceDetails?) {
    value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    writer.beginObject()
    writer.name("location")
    locationDetailsAdapter.toJson(writer, value_.location)
    writer.name("crossTime")
    instantAdapter.toJson(writer, value_.crossTime)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("CrossedFenceDetails").append(')')
  }
}
