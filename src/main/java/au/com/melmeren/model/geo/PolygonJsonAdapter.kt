/*
 * Reads and writes a Polygon as a JSON object with a single "vertices" key holding a list of
 * points. latLongPairs never appears in JSON, so on input it always comes from the constructor
 * default. A mask records whether vertices was read and chooses between the plain constructor and
 * the reflective default-argument constructor, which is looked up once and cached.
 */
package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PolygonJsonAdapter(moshi: Moshi) : JsonAdapter<Polygon>() {
  private val nameOptions: JsonReader.Options = JsonReader.Options.of("vertices")

  private val verticesAdapter: JsonAdapter<List<Point>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      Point::class.java), setOf(), "vertices")

  @Volatile
  private var constructorRef: Constructor<Polygon>? = null

  override fun fromJson(reader: JsonReader): Polygon {
    reader.beginObject()
    var vertices: List<Point>? = null
    // Bit 0 stands for vertices and bit 1 for latLongPairs, and only bit 0 is ever cleared.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(nameOptions)) {
        0 -> {
          vertices = verticesAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("vertices", "vertices", reader)
          mask = mask and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe means vertices was read while latLongPairs still needs its default, which the
    // plain constructor call supplies.
    if (mask == 0xfffffffe.toInt()) {
      @Suppress("UNCHECKED_CAST") return Polygon(
          vertices = vertices as MutableList<Point>
      )
    } else {
      val localConstructor: Constructor<Polygon> = this.constructorRef ?:
          Polygon::class.java.getDeclaredConstructor(MutableList::class.java,
              DoubleArray::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // On this path vertices is null but its mask bit is still set, so an object without the key
      // gives an empty vertex list instead of an error.
      return localConstructor.newInstance(vertices, null, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: Polygon?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("vertices")
    verticesAdapter.toJson(writer, value.vertices)
    writer.endObject()
  }

  override fun toString(): String {
    return buildString(capacity = 29) {
      append("GeneratedJsonAdapter(").append("Polygon").append(')')
    }
  }
}
