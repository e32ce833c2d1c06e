/*
 * Converts a GeoTriggerStartEvent to and from a JSON object holding applicationState, eventTime
 * and localEventTime. fromJson reads the fields and marks in a bit mask which time fields
 * appeared. It calls the constructor directly when both did, and otherwise a reflectively found
 * defaults constructor; toJson writes all three back.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.point.net.engine.AppState
import au.com.melmeren.point.net.engine.event.TriggerEvent.GeoTriggerStartEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.Instant

class TriggerEvent_GeoTriggerStartEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeoTriggerStartEvent>() {
  /**
   * Filled on the first decode that lacks a time field, then reused by later ones.
   */
  @Volatile
  private var constructorRef: Constructor<GeoTriggerStartEvent>? = null

  /**
   * Positions 0 to 2 here are the branch numbers matched in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("applicationState",
      "eventTime", "localEventTime")

  private val appStateAdapter: JsonAdapter<AppState> = moshi.adapter(AppState::class.java,
      emptySet(), "applicationState")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java,
      emptySet(), "eventTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "localEventTime")

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("TriggerEvent.GeoTriggerStartEvent").append(')') }

  override fun fromJson(reader: JsonReader): GeoTriggerStartEvent {
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null
    // Bit 1 stands for eventTime and bit 2 for localEventTime, matching their parameter positions;
    // applicationState at position 0 gets no bit because it must be present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          applicationState = appStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "applicationState", "applicationState", reader)
        }
        1 -> {
          // 0xfffffffd clears only bit 1, value 2.
          eventTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventTime",
              "eventTime", reader)
          // Mark eventTime as explicitly provided
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // 0xfffffffb clears bit 2, value 4, so after both reads mask0 is -1 minus 6, which is
          // 0xfffffff9.
          localEventTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "localEventTime", "localEventTime", reader)
          // Mark localEventTime as explicitly provided
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Example: if localEventTime is absent, mask0 stays 0xfffffffd, this test fails, and the
    // reflective path gives that field its default.
    if (mask0 == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return GeoTriggerStartEvent(
          applicationState = applicationState ?: throw Util.missingProperty("applicationState",
              "applicationState", reader),
          eventTime = eventTime as Instant,
          localEventTime = localEventTime as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GeoTriggerStartEvent> = this.constructorRef ?:
          GeoTriggerStartEvent::class.java.getDeclaredConstructor(AppState::class.java,
          Instant::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // An absent applicationState throws missingProperty before the call, while eventTime and
      // localEventTime may go in as null, with mask0 marking which ones to default.
      return localConstructor.newInstance(
          applicationState ?: throw Util.missingProperty("applicationState", "applicationState",
              reader),
          eventTime,
          localEventTime,
          mask0,
          null // DefaultConstructorMarker
      )
    }
  }

  /**
   * Emits the three fields in a fixed order, and a null event throws instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: GeoTriggerStartEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("applicationState")
    appStateAdapter.toJson(writer, value_.applicationState)
    writer.name("eventTime")
    instantAdapter.toJson(writer, value_.eventTime)
    writer.name("localEventTime")
    stringAdapter.toJson(writer, value_.localEventTime)
    writer.endObject()
  }
}
