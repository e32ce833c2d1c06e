/*
 * Reads and writes a CalendarDate as a JSON object with integer day, month and year fields, all
 * through one Int adapter. fromJson clears one mask bit for each field it finds. If all three were
 * present, it calls the constructor directly. Otherwise it uses a reflective constructor that
 * receives the mask, so CalendarDate's defaults fill the missing fields. That constructor is
 * looked up once and cached. toJson writes the three fields in that order.
 */
package au.com.melmeren.schedule.model.value

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for converting [CalendarDate] to/from a JSON string
 */
class CalendarDateJsonAdapter(moshi: Moshi) : JsonAdapter<CalendarDate>() {
  private val options: JsonReader.Options = JsonReader.Options.of("day", "month", "year")
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "day")

  @Volatile
  private var constructorRef: Constructor<CalendarDate>? = null
  
  /**
   * Capacity 34 is the 21-character prefix, 12 for the class name and the closing parenthesis.
   */
  override fun toString(): String {
    return buildString(34) {
      append("GeneratedJsonAdapter(")
      append("CalendarDate")
      append(')')
    }
  }

  override fun fromJson(reader: JsonReader): CalendarDate {
    // These zeros are placeholders. A field left unread keeps its mask bit set, and the
    // constructor replaces the zero with its default.
    var day:Int? = 0
    var month:Int? = 0
    var year:Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // An explicit JSON null throws rather than falling back to the default, because only an
          // absent key leaves the bit set.
          day = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("day", "day", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          month = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("month", "month", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          year = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year", reader)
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
    
    // 0xfffffff8 means bits 0 to 2 are all cleared. For example, {"day":3} leaves the mask at
    // 0xfffffffe, so month and year default to 2 and 1, giving 3/2/1.
    return if (mask0 == 0xfffffff8.toInt()) {
      CalendarDate(
        day!!,
        month!!,
        year!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CalendarDate> = this.constructorRef ?:
          CalendarDate::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, 
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        localConstructor.newInstance(
                day,
                month,
                year,
                mask0,
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CalendarDate?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("day")
    this.intAdapter.toJson(writer, value_.day)
    writer.name("month")
    this.intAdapter.toJson(writer, value_.month)
    writer.name("year")
    this.intAdapter.toJson(writer, value_.year)
    writer.endObject()
  }
}
