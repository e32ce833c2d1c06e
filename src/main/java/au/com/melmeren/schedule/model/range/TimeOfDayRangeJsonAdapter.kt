/*
 * Reads and writes a TimeOfDayRange as a JSON object with two fields: a start field, handled by
 * the TimeOfDay adapter from the supplied Moshi, and a numeric interval field. fromJson scans the
 * object's names and records in a bit mask whether interval was present. If it was, fromJson calls
 * the constructor directly. If not, it calls a reflective constructor that takes the mask, so the
 * constructor's default applies. toJson always writes both fields, start first.
 */
package au.com.melmeren.schedule.model.range

import au.com.melmeren.schedule.model.value.TimeOfDay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for converting [TimeOfDayRange] to/from a JSON string
 */
class TimeOfDayRangeJsonAdapter(moshi: Moshi) : JsonAdapter<TimeOfDayRange>() {
  private val options: JsonReader.Options = JsonReader.Options.of("start", "interval")
  private val startAdapter: JsonAdapter<TimeOfDay> = moshi.adapter(TimeOfDay::class.java, emptySet(), "start")
  private val intervalAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "interval")

  @Volatile
  private var constructorRef: Constructor<TimeOfDayRange>? = null
  
  override fun toString(): String {
    // Capacity 36 fits the whole text: 21 characters of prefix, 14 of class name and the closing
    // parenthesis.
    return buildString(36) {
      append("GeneratedJsonAdapter(")
      append("TimeOfDayRange")
      append(')')
    }
  }

  override fun fromJson(reader: JsonReader): TimeOfDayRange {
    var start:TimeOfDay? = null
    // The 0.0 is only a placeholder. When interval is absent its mask bit stays set, so the
    // constructor substitutes its own default.
    var interval:Double? = 0.0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> start = this.startAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start", reader)
        1 -> {
          interval = this.intervalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("interval", "interval", reader)
          // Clearing bit 1 records that interval was read. A repeated key just overwrites the
          // value.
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
    
    // The mask equals 0xfffffffd only when interval was read. Start has no bit because it is
    // required and checked on both paths.
    if (mask0 == 0xfffffffd.toInt()) {
      return TimeOfDayRange(
        start ?: throw Util.missingProperty("start", "start", reader),
        interval!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TimeOfDayRange> = this.constructorRef ?:
          TimeOfDayRange::class.java.getDeclaredConstructor(TimeOfDay::class.java, Double::class.javaPrimitiveType,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          start ?: throw Util.missingProperty("start", "start", reader),
          interval,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TimeOfDayRange?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("start")
    this.startAdapter.toJson(writer, value_.start)
    writer.name("interval")
    this.intervalAdapter.toJson(writer, value_.interval)
    writer.endObject()
  }
}
