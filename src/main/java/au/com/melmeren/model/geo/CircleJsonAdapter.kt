/*
 * Reads and writes Circle as a JSON object with the keys center and radius. fromJson clears one
 * bit of mask0 for each key it finds. If both keys were present it calls the primary constructor
 * directly. Otherwise it reflectively calls the default-arguments constructor and passes the mask,
 * so Circle's own defaults fill the absent fields.
 */
package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class CircleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Circle>() {
  private val options: JsonReader.Options = JsonReader.Options.of("center", "radius")

  private val centerAdapter: JsonAdapter<Point> = moshi.adapter(Point::class.java,
      emptySet(), "center")

  private val radiusAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "radius")

  @Volatile
  private var constructorRef: Constructor<Circle>? = null

  override fun fromJson(reader: JsonReader): Circle {
    var center: Point? = null
    var radius: Double? = 0.0
    // All bits start set; bit 0 tracks center and bit 1 tracks radius. A repeated key overwrites
    // the earlier value, and a JSON null for either key throws.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          center = centerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("center", "center",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          radius = radiusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("radius", "radius",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both bits are cleared here. With only radius present the mask stays 0xfffffffe, so the
    // reflective path runs and center becomes Point(0.0, 0.0).
    if (mask0 == 0xfffffffc.toInt()) {
      return Circle(
          center = center!!,
          radius = radius!!
      )
    }

    // The constructor is looked up once and then cached. Its int mask marks which arguments take
    // their defaults, and the final marker argument is passed as null.
    val localConstructor = constructorRef ?:
        Circle::class.java.getDeclaredConstructor(Point::class.java, Double::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
    .also { this.constructorRef = it }
    return localConstructor.newInstance(
        center,
        radius,
        mask0,
        null,
        )
  }

  override fun toJson(writer: JsonWriter, value: Circle?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("center")
    centerAdapter.toJson(writer, value.center)
    writer.name("radius")
    radiusAdapter.toJson(writer, value.radius)
    writer.endObject()
  }

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Circle").append(')')
    }
}
