/*
 * Converts RemoteDeviceDataLogEntry to and from a JSON object with fourteen named fields, using
 * Moshi. The constructor obtains one adapter each for Date, String and Location from the supplied
 * Moshi, and both directions route every field through these three. fromJson matches each name
 * against the options table and collects the values into locals. It also tracks in a bit mask
 * which of six defaultable properties were seen, then builds the entry through either the plain
 * constructor or a reflectively found defaults constructor. toJson writes all fourteen fields in
 * the same order as the options table.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.model.geo.Location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor
import java.util.Date

class RemoteDeviceDataLogEntryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteDeviceDataLogEntry>() {
  /**
   * Order matters: selectName returns the position in this list, and both the when branches and
   * the mask bits in fromJson are keyed to those positions. For example, "platform" is index 8, so
   * it clears bit 256 = 1 shl 8.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("timeStamp", "osVersion",
      "sdkVersion", "geoLocation", "apiKey", "installationRef", "batteryStatus", "backLightStatus",
      "platform", "speed", "deviceType", "lastUpdateTime", "exceptionTraceLog", "state")

  /**
   * Shared by both Date properties, timeStamp and lastUpdateTime.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "timeStamp")

  /**
   * This one String adapter serves all eleven string properties, not only osVersion.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "osVersion")

  private val locationAdapter: JsonAdapter<Location> = moshi.adapter(Location::class.java,
      emptySet(), "geoLocation")

  @Volatile
  private var constructorRef: Constructor<RemoteDeviceDataLogEntry>? = null

  override fun fromJson(reader: JsonReader): RemoteDeviceDataLogEntry {
    var timeStamp: Date? = null
    var osVersion: String? = null
    var sdkVersion: String? = null
    var geoLocation: Location? = null
    var apiKey: String? = null
    var installationRef: String? = null
    var batteryStatus: String? = null
    var backLightStatus: String? = null
    var platform: String? = null
    var speed: String? = null
    var deviceType: String? = null
    var lastUpdateTime: Date? = null
    var exceptionTraceLog: String? = null
    var state: String? = null
    // All bits start set, and each of the six defaultable fields clears the bit at its options
    // index when read, so any bit still set marks a property that should take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown names are skipped together with their value, so extra fields in the input do
          // not fail decoding.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A field that is present but null fails here with unexpectedNull, whereas a required
          // field that is absent fails only after the loop, with missingProperty.
          timeStamp = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeStamp",
              "timeStamp", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          osVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osVersion",
              "osVersion", reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          sdkVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkVersion",
              "sdkVersion", reader)
          mask0 = mask0 and (4.inv())
        }
        // Fields with no mask bit have no default, so they must appear in the JSON.
        3 -> geoLocation = locationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "geoLocation", "geoLocation", reader)
        4 -> apiKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKey",
            "apiKey", reader)
        5 -> installationRef = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("installationRef", "installationRef", reader)
        6 -> batteryStatus = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("batteryStatus", "batteryStatus", reader)
        7 -> backLightStatus = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("backLightStatus", "backLightStatus", reader)
        8 -> {
          platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
              "platform", reader)
          mask0 = mask0 and (256.inv())
        }
        9 -> speed = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speed", "speed",
            reader)
        10 -> deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "deviceType", "deviceType", reader)
        11 -> {
          lastUpdateTime = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "lastUpdateTime", "lastUpdateTime", reader)
          mask0 = mask0 and (2048.inv())
        }
        12 -> exceptionTraceLog = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "exceptionTraceLog", "exceptionTraceLog", reader)
        13 -> {
          state = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state",
              reader)
          mask0 = mask0 and (8192.inv())
        }
      }
    }
    reader.endObject()
    // -10504 is -1 with bits 1+2+4+256+2048+8192 = 10503 cleared, meaning all six defaultable
    // fields were read. In that case the !! on them cannot fail, and the plain constructor is
    // used.
    if (mask0 == -10504) {
      return RemoteDeviceDataLogEntry(timeStamp!!, osVersion!!, sdkVersion!!, geoLocation ?:
          throw Util.missingProperty("geoLocation", "geoLocation", reader), apiKey ?: throw
          Util.missingProperty("apiKey", "apiKey", reader), installationRef ?: throw
          Util.missingProperty("installationRef", "installationRef", reader), batteryStatus ?:
          throw Util.missingProperty("batteryStatus", "batteryStatus", reader), backLightStatus ?:
          throw Util.missingProperty("backLightStatus", "backLightStatus", reader), platform!!,
          speed ?: throw Util.missingProperty("speed", "speed", reader), deviceType ?: throw
          Util.missingProperty("deviceType", "deviceType", reader), lastUpdateTime!!,
          exceptionTraceLog ?: throw Util.missingProperty("exceptionTraceLog",
          "exceptionTraceLog", reader), state!!)
    } else {
      // Otherwise the Kotlin defaults constructor is used, which takes every property plus the
      // mask and a marker; a set bit makes it ignore the null passed for that property and apply
      // its default. Example: JSON lacking only "state" leaves bit 8192 set, so mask0 is -10504 +
      // 8192 = -2312.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RemoteDeviceDataLogEntry> = this.constructorRef ?:
          RemoteDeviceDataLogEntry::class.java.getDeclaredConstructor(Date::class.java,
          String::class.java, String::class.java, Location::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Date::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Cache the looked-up constructor so later decodes skip the reflective search.
        this.constructorRef = it }
      // Required fields are still checked on this path, so a missing geoLocation fails even when
      // defaults are being applied.
      return localConstructor.newInstance(timeStamp, osVersion, sdkVersion, geoLocation ?:
          throw Util.missingProperty("geoLocation", "geoLocation", reader), apiKey ?: throw
          Util.missingProperty("apiKey", "apiKey", reader), installationRef ?: throw
          Util.missingProperty("installationRef", "installationRef", reader), batteryStatus ?:
          throw Util.missingProperty("batteryStatus", "batteryStatus", reader), backLightStatus ?:
          throw Util.missingProperty("backLightStatus", "backLightStatus", reader), platform, speed
          ?: throw Util.missingProperty("speed", "speed", reader), deviceType ?: throw
          Util.missingProperty("deviceType", "deviceType", reader), lastUpdateTime,
          exceptionTraceLog ?: throw Util.missingProperty("exceptionTraceLog",
          "exceptionTraceLog", reader), state, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RemoteDeviceDataLogEntry?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, including those with defaults, so JSON produced here carries all
    // six defaultable fields and decodes through the plain constructor.
    writer.beginObject()
    writer.name("timeStamp")
    dateAdapter.toJson(writer, value_.timeStamp)
    writer.name("osVersion")
    stringAdapter.toJson(writer, value_.osVersion)
    writer.name("sdkVersion")
    stringAdapter.toJson(writer, value_.sdkVersion)
    writer.name("geoLocation")
    locationAdapter.toJson(writer, value_.geoLocation)
    writer.name("apiKey")
    stringAdapter.toJson(writer, value_.apiKey)
    writer.name("installationRef")
    stringAdapter.toJson(writer, value_.installationRef)
    writer.name("batteryStatus")
    stringAdapter.toJson(writer, value_.batteryStatus)
    writer.name("backLightStatus")
    stringAdapter.toJson(writer, value_.backLightStatus)
    writer.name("platform")
    stringAdapter.toJson(writer, value_.platform)
    writer.name("speed")
    stringAdapter.toJson(writer, value_.speed)
    writer.name("deviceType")
    stringAdapter.toJson(writer, value_.deviceType)
    writer.name("lastUpdateTime")
    dateAdapter.toJson(writer, value_.lastUpdateTime)
    writer.name("exceptionTraceLog")
    stringAdapter.toJson(writer, value_.exceptionTraceLog)
    writer.name("state")
    stringAdapter.toJson(writer, value_.state)
    writer.endObject()
  }

  /**
   * The capacity 46 is the exact length of "GeneratedJsonAdapter(RemoteDeviceDataLogEntry)".
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("RemoteDeviceDataLogEntry").append(')') }
}
