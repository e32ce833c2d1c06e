/*
 * Reads and writes a TimeOfDay as a JSON object with integer hour, minute and seconds fields that
 * share one Int adapter. fromJson clears one mask bit for each field it reads. When all three were
 * present, it calls the constructor directly. Otherwise it calls a cached reflective constructor
 * that takes the mask, so absent fields get the constructor's zero defaults. On either path the
 * TimeOfDay constructor reduces the values modulo 24 and 60.
 */
package au.com.melmeren.schedule.model.value

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for converting [TimeOfDay] to/from a JSON string
 */
class TimeOfDayJsonAdapter(moshi: Moshi) : JsonAdapter<TimeOfDay>() {
  private val options: JsonReader.Options = JsonReader.Options.of("hour", "minute", "seconds")
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "hour")

  @Volatile
  private var constructorRef: Constructor<TimeOfDay>? = null
  
  override fun toString(): String {
    return buildString(31) {
      append("GeneratedJsonAdapter(")
      append("TimeOfDay")
      append(')')
    }
  }

  override fun fromJson(reader: JsonReader): TimeOfDay {
    var hour:Int? = 0
    var minute:Int? = 0
    var seconds:Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index into options, so 0, 1 and 2 map to hour, minute and seconds.
      // An explicit null for any of them throws.
      when (reader.selectName(this.options)) {
        0 -> {
          hour = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hour", "hour", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          minute = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minute", "minute", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          seconds = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seconds", "seconds", reader)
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
    
    // For example, {"hour":25} gives the mask 0xfffffffe. Minute and seconds then default to 0,
    // and the constructor stores hour 25 % 24 = 1.
    return if (mask0 == 0xfffffff8.toInt()) {
      TimeOfDay(
        hour!!,
        minute!!,
        seconds!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TimeOfDay> = this.constructorRef ?:
          TimeOfDay::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
        localConstructor.newInstance(
                hour,
                minute,
                seconds,
                mask0,
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TimeOfDay?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hour")
    // The values written are the already reduced ones, so an input hour of 25 is written back as
    // 1.
    this.intAdapter.toJson(writer, value_.hour)
    writer.name("minute")
    this.intAdapter.toJson(writer, value_.minute)
    writer.name("seconds")
    this.intAdapter.toJson(writer, value_.seconds)
    writer.endObject()
  }
}
