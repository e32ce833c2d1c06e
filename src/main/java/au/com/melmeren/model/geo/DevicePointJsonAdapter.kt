/*
 * Reads and writes DevicePoint as a JSON object with latitude, longitude and geometryType. One
 * Double adapter serves both coordinates, and a String adapter serves geometryType. fromJson
 * clears a mask0 bit for each key it finds and skips unknown keys. Unless all three keys appeared,
 * it reflectively calls the default-arguments constructor so that absent fields take DevicePoint's
 * defaults.
 */
package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class DevicePointJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DevicePoint>() {
  private val options: JsonReader.Options = JsonReader.Options.of("latitude", "longitude",
      "geometryType")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "latitude")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "geometryType")

  @Volatile
  private var constructorRef: Constructor<DevicePoint>? = null

  override fun fromJson(reader: JsonReader): DevicePoint {
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    var geometryType: String? = null
    // Bits 0, 1 and 2 track latitude, longitude and geometryType; a JSON null for any of them
    // throws.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
              "latitude", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
              "longitude", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          geometryType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("geometryType",
              "geometryType", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three bits are cleared here. A missing geometryType leaves 0xfffffffc, and the
    // constructor then supplies GeometryType.POINT.typeName.
    if (mask0 == 0xfffffff8.toInt()) {
      return DevicePoint(
          latitude = latitude!!,
          longitude = longitude!!,
          geometryType = geometryType!!
      )
    }

    // The signature is double, double, String, int mask, marker; the lookup is cached in the
    // volatile field for later calls.
    val localConstructor = constructorRef ?:
        DevicePoint::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
            Double::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
    .also { this.constructorRef = it }
    return localConstructor.newInstance(
        latitude,
        longitude,
        geometryType,
        mask0,
        null,
        )
  }

  override fun toJson(writer: JsonWriter, value: DevicePoint?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("latitude")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("longitude")
    // DevicePoint reduces longitude modulo 360 on construction, so a round trip can change it: 370
    // read in is stored and written back as 10, while exactly 360 is kept.
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("geometryType")
    stringAdapter.toJson(writer, value.geometryType)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("DevicePoint").append(')')
    }
}
