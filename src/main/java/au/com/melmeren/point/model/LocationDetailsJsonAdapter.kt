/*
 * Converts LocationDetails to and from a JSON object through Moshi. fromJson accepts keys in any
 * order and hands each value to a per-type adapter that is resolved once from the Moshi instance
 * in the constructor. It records which of the four optional fields appeared in a bit mask. That
 * mask decides between a direct constructor call and a reflective call to the defaults
 * constructor, which is cached in constructorRef. toJson writes all eight fields back in a fixed
 * order.
 */
package au.com.melmeren.point.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant
import java.lang.reflect.Constructor

public class LocationDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LocationDetails>() {
  /**
   * selectName returns a key's position in this list, so the order must match the branches in
   * fromJson; any name not in the list gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("longitude", "latitude",
      "horizontalAccuracy", "time", "altitude", "verticalAccuracy", "bearing", "speed")

  /**
   * Shared by longitude and latitude; the name argument only labels error messages.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "longitude")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "horizontalAccuracy")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java, emptySet(),
      "time")

  /**
   * Object types let a JSON null come through as null for the optional fields, and this adapter is
   * shared with nothing else.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "altitude")

  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "verticalAccuracy")

  @Volatile
  private var constructorRef: Constructor<LocationDetails>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("LocationDetails").append(')') }

  override fun fromJson(reader: JsonReader): LocationDetails {
    var longitude: Double? = null
    var latitude: Double? = null
    var horizontalAccuracy: Float? = null
    var time: Instant? = null
    var altitude: Double? = null
    var verticalAccuracy: Float? = null
    var bearing: Float? = null
    var speed: Float? = null
    // Starts with every bit set. Bits 4 to 7 stand for altitude, verticalAccuracy, bearing and
    // speed, the fifth to eighth constructor parameters, and each bit is cleared once its key is
    // read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value; an explicit null for a required field
        // throws at once.
        0 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
            "longitude", reader)
        1 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
            "latitude", reader)
        2 -> horizontalAccuracy = floatAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("horizontalAccuracy", "horizontalAccuracy", reader)
        3 -> time = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
            reader)
        4 -> {
          altitude = nullableDoubleAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so an explicit null is passed on
          // as null instead of falling back to the default.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          verticalAccuracy = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          bearing = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          speed = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff0f means bits 4 to 7 are all clear, so every optional key was present. Example: JSON
    // with the four required keys plus altitude leaves mask0 at 0xffffffef, so the reflective
    // branch runs.
    if (mask0 == 0xffffff0f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LocationDetails(
          longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          horizontalAccuracy = horizontalAccuracy ?: throw Util.missingProperty("horizontalAccuracy",
              "horizontalAccuracy", reader),
          time = time ?: throw Util.missingProperty("time", "time", reader),
          altitude = altitude,
          verticalAccuracy = verticalAccuracy,
          bearing = bearing,
          speed = speed
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<LocationDetails> = this.constructorRef ?:
          LocationDetails::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, Float::class.javaPrimitiveType, Instant::class.java,
          Double::class.javaObjectType, Float::class.javaObjectType, Float::class.javaObjectType,
          Float::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing int is the mask, and a bit that is still set makes the defaults constructor
      // use that parameter's declared default. In the example above, verticalAccuracy, bearing and
      // speed get their defaults. Missing required fields throw while the arguments are evaluated,
      // before the call.
      return localConstructor.newInstance(
          longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          horizontalAccuracy ?: throw Util.missingProperty("horizontalAccuracy",
              "horizontalAccuracy", reader),
          time ?: throw Util.missingProperty("time", "time", reader),
          altitude,
          verticalAccuracy,
          bearing,
          speed,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes every key, optional ones holding null included; whether a null pair stays in the output
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: LocationDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("longitude")
    doubleAdapter.toJson(writer, value_.longitude)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value_.latitude)
    writer.name("horizontalAccuracy")
    floatAdapter.toJson(writer, value_.horizontalAccuracy)
    writer.name("time")
    instantAdapter.toJson(writer, value_.time)
    writer.name("altitude")
    nullableDoubleAdapter.toJson(writer, value_.altitude)
    writer.name("verticalAccuracy")
    nullableFloatAdapter.toJson(writer, value_.verticalAccuracy)
    writer.name("bearing")
    nullableFloatAdapter.toJson(writer, value_.bearing)
    writer.name("speed")
    nullableFloatAdapter.toJson(writer, value_.speed)
    writer.endObject()
  }
}
