/*
 * Converts a TempoStopEvent to and from a JSON object with five named fields, using a delegate
 * adapter from the Moshi instance for each field type. fromJson reads the object in one pass into
 * nullable locals and uses an int mask to record whether eventTime and localEventTime arrived.
 * After the object closes, that mask decides between a direct constructor call and a reflective
 * call to the default-arguments constructor, which is cached in constructorRef. toJson writes the
 * same five names in a fixed order.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.Instant

class TriggerEvent_TempoStopEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TriggerEvent.TempoStopEvent>() {
  /**
   * The when branches in fromJson match on these positions (0 to 4), so reordering the names
   * without reordering the branches would send values into the wrong locals.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("destinationId", "stopReason",
      "applicationState", "eventTime", "localEventTime")

  /**
   * Shared by destinationId and localEventTime, since both are plain strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "destinationId")

  private val stopReasonAdapter: JsonAdapter<TriggerEvent.TempoStopEvent.StopReason> =
      moshi.adapter(TriggerEvent.TempoStopEvent.StopReason::class.java, emptySet(), "stopReason")

  private val appStateAdapter: JsonAdapter<AppState> = moshi.adapter(AppState::class.java,
      emptySet(), "applicationState")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java, emptySet(),
      "eventTime")

  /**
   * Filled on the first use of the reflective path; Volatile lets other threads see the published
   * reference, and a race between readers only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TriggerEvent.TempoStopEvent>? = null

  override fun toString(): String = "GeneratedJsonAdapter(TriggerEvent.TempoStopEvent)"

  override fun fromJson(reader: JsonReader): TriggerEvent.TempoStopEvent {
    var destinationId: String? = null
    var stopReason: TriggerEvent.TempoStopEvent.StopReason? = null
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null
    // Starts with every bit set, and a set bit tells the default-arguments constructor to use that
    // parameter's default; bits 0x8 and 0x10 belong to the fourth and fifth parameters.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the name's index in options, or -1 for any name not listed there.
      when (reader.selectName(options)) {
        // An explicit JSON null fails here, but an absent key is only detected after the object
        // closes.
        0 -> destinationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "destinationId", "destinationId", reader)
        1 -> stopReason = stopReasonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopReason",
            "stopReason", reader)
        2 -> applicationState = appStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "applicationState", "applicationState", reader)
        3 -> {
          eventTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventTime",
              "eventTime", reader)
          // Clear the default-value bit: eventTime was supplied
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          localEventTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "localEventTime", "localEventTime", reader)
          // Clear the default-value bit: localEventTime was supplied
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipping only the name would leave the value to be read as the
          // next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing 8 and 16 from -1 gives -25, so this holds only when both defaultable fields were
    // read, which is why the !! below cannot fail; with only eventTime present, mask0 is -9.
    if (mask0 == -25) {
      // All parameters with reflection-compatible signature are present,
      // deploy reflection-free invocation
      return TriggerEvent.TempoStopEvent(
          destinationId = destinationId ?: throw Util.missingProperty("destinationId",
              "destinationId", reader),
          stopReason = stopReason ?: throw Util.missingProperty("stopReason", "stopReason", reader),
          applicationState = applicationState ?: throw Util.missingProperty("applicationState",
              "applicationState", reader),
          eventTime = eventTime!!,
          localEventTime = localEventTime!!
      )
    } else {
      // Reflection fallback for parameters with default values that did not validate
      val localConstructor: Constructor<TriggerEvent.TempoStopEvent> = this.constructorRef ?:
          TriggerEvent.TempoStopEvent::class.java.getDeclaredConstructor(String::class.java,
              TriggerEvent.TempoStopEvent.StopReason::class.java, AppState::class.java,
              Instant::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // With mask0 = -9, bit 4 is still set, so the constructor replaces the null localEventTime
      // with its default; the trailing null fills the required marker parameter.
      return localConstructor.newInstance(
          destinationId ?: throw Util.missingProperty("destinationId", "destinationId", reader),
          stopReason ?: throw Util.missingProperty("stopReason", "stopReason", reader),
          applicationState ?: throw Util.missingProperty("applicationState", "applicationState",
              reader),
          eventTime,
          localEventTime,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TriggerEvent.TempoStopEvent?) {
    // A null value is rejected rather than written as JSON null; the caller must wrap the adapter
    // with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("destinationId")
    stringAdapter.toJson(writer, value_.destinationId)
    writer.name("stopReason")
    stopReasonAdapter.toJson(writer, value_.stopReason)
    writer.name("applicationState")
    appStateAdapter.toJson(writer, value_.applicationState)
    writer.name("eventTime")
    instantAdapter.toJson(writer, value_.eventTime)
    writer.name("localEventTime")
    stringAdapter.toJson(writer, value_.localEventTime)
    writer.endObject()
  }
}
