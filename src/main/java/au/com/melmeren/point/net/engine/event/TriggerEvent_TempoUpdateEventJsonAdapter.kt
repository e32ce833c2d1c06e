/*
 * Maps a TempoUpdateEvent, which carries a list of LocationDetails, to and from a JSON object.
 * Reading fills five nullable locals in one pass, with a bit mask recording whether eventTime and
 * localEventTime appeared. Required fields are checked only after the object ends; the mask then
 * picks either a direct constructor call or a reflective call to the default-arguments
 * constructor, whose lookup is kept in constructorRef. Writing emits all five fields in one fixed
 * order through the same delegate adapters.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.Instant

class TriggerEvent_TempoUpdateEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TriggerEvent.TempoUpdateEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("destinationId", "locations",
      "applicationState", "eventTime", "localEventTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "destinationId")

  /**
   * Because the List type is parameterized, Moshi supplies a list adapter that decodes each array
   * element with the LocationDetails adapter.
   */
  private val listOfLocationDetailsAdapter: JsonAdapter<List<LocationDetails>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LocationDetails::class.java),
      emptySet(), "locations")

  private val appStateAdapter: JsonAdapter<AppState> = moshi.adapter(AppState::class.java,
      emptySet(), "applicationState")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java,
      emptySet(), "eventTime")

  /**
   * Cached after the first reflective lookup so later decodes skip getDeclaredConstructor; a
   * concurrent first use only performs the lookup twice.
   */
  @Volatile
  private var constructorRef: Constructor<TriggerEvent.TempoUpdateEvent>? = null

  override fun toString(): String = "GeneratedJsonAdapter(TriggerEvent.TempoUpdateEvent)"

  override fun fromJson(reader: JsonReader): TriggerEvent.TempoUpdateEvent {
    var destinationId: String? = null
    var locations: List<LocationDetails>? = null
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null
    // Each bit stands for one constructor parameter, and a bit still set at the end means "use the
    // default"; only bits 0x8 and 0x10 are ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may appear in any order, and a repeated key overwrites the earlier value in its
      // local.
      when (reader.selectName(options)) {
        0 -> destinationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "destinationId", "destinationId", reader)
        // A null list fails here, while an empty array is accepted and becomes an empty list.
        1 -> locations = listOfLocationDetailsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "locations", "locations", reader)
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
          // Skipping the name and its value keeps unknown keys from breaking the read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If both timestamps are read, the mask becomes -1 - 8 - 16 = -25; if neither is sent, it
    // stays -1 and the reflective branch lets both take their defaults.
    if (mask0 == -25) {
      // All parameters with reflection-compatible signature are present,
      // deploy reflection-free invocation
      return TriggerEvent.TempoUpdateEvent(
          destinationId = destinationId ?: throw Util.missingProperty("destinationId",
              "destinationId", reader),
          locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
          applicationState = applicationState ?: throw Util.missingProperty("applicationState",
              "applicationState", reader),
          eventTime = eventTime!!,
          localEventTime = localEventTime!!
      )
    } else {
      // Reflection fallback for parameters with default values that did not validate
      val localConstructor: Constructor<TriggerEvent.TempoUpdateEvent> = this.constructorRef ?:
          TriggerEvent.TempoUpdateEvent::class.java.getDeclaredConstructor(String::class.java,
              List::class.java, AppState::class.java, Instant::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Missing required fields fail here, as in the direct path; eventTime or localEventTime may
      // be null, and their set mask bits make the constructor substitute defaults.
      return localConstructor.newInstance(
          destinationId ?: throw Util.missingProperty("destinationId", "destinationId", reader),
          locations ?: throw Util.missingProperty("locations", "locations", reader),
          applicationState ?: throw Util.missingProperty("applicationState", "applicationState",
              reader),
          eventTime,
          localEventTime,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Output uses the same keys that fromJson accepts, so a written object reads back into an equal
   * set of fields.
   */
  override fun toJson(writer: JsonWriter, value_: TriggerEvent.TempoUpdateEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("destinationId")
    stringAdapter.toJson(writer, value_.destinationId)
    writer.name("locations")
    // Each element of the list is written through the LocationDetails adapter held by the list
    // adapter.
    listOfLocationDetailsAdapter.toJson(writer, value_.locations)
    writer.name("applicationState")
    appStateAdapter.toJson(writer, value_.applicationState)
    writer.name("eventTime")
    instantAdapter.toJson(writer, value_.eventTime)
    writer.name("localEventTime")
    stringAdapter.toJson(writer, value_.localEventTime)
    writer.endObject()
  }
}
