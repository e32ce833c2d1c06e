/*
 * Converts a FenceExitedEvent to and from a JSON object with nine named fields, using one delegate
 * adapter per field type, each taken from the Moshi instance at construction. fromJson gathers
 * each field into a nullable local and records in a bit mask whether eventTime and localEventTime
 * appeared. It then builds the event with the normal constructor, or, when either time field is
 * absent, with a reflectively found constructor that fills defaults from the mask. toJson writes
 * every field back in a fixed order, and the only mutable state is the cached reflective
 * constructor.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.AppState
import au.com.melmeren.point.net.engine.event.TriggerEvent.FenceExitedEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.UUID
import org.threeten.bp.Instant

class TriggerEvent_FenceExitedEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FenceExitedEvent>() {
  /**
   * Holds the defaults constructor after its first lookup so later decodes skip
   * getDeclaredConstructor; volatile makes one thread's store visible to others, and threads
   * racing on first use each look it up and store it.
   */
  @Volatile
  private var constructorRef: Constructor<FenceExitedEvent>? = null

  /**
   * selectName returns a name's position in this list, so this order must match the branch numbers
   * in fromJson, from fenceId at 0 to localEventTime at 8.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fenceId",
      "fenceName", "distance", "distanceRequired", "dwellTime", "locations",
      "applicationState", "eventTime", "localEventTime")

  private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java,
      emptySet(), "fenceId")

  /**
   * Shared by fenceName and localEventTime, as doubleAdapter below is shared by distance and
   * distanceRequired.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "fenceName")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "distance")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "dwellTime")

  /**
   * Requested for the parameterized type List<LocationDetails>, so each array element is decoded
   * as a LocationDetails.
   */
  private val listOfLocationDetailsAdapter: JsonAdapter<List<LocationDetails>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LocationDetails::class.java),
      emptySet(), "locations")

  private val appStateAdapter: JsonAdapter<AppState> = moshi.adapter(AppState::class.java,
      emptySet(), "applicationState")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java,
      emptySet(), "eventTime")

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("TriggerEvent.FenceExitedEvent").append(')') }

  override fun fromJson(reader: JsonReader): FenceExitedEvent {
    var fenceId: UUID? = null
    var fenceName: String? = null
    var distance: Double? = null
    var distanceRequired: Double? = null
    var dwellTime: Long? = null
    var locations: List<LocationDetails>? = null
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null
    // Starts with all 32 bits set; bit n stands for constructor parameter n, and only bits 7
    // (eventTime) and 8 (localEventTime) are ever cleared, marking a value read from JSON.
    var mask0 = -1
    reader.beginObject()
    // A repeated key overwrites the earlier value, and a JSON null for any known key throws at
    // once instead of counting as absent.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          fenceId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fenceId", "fenceId",
              reader)
        }
        1 -> {
          fenceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fenceName",
              "fenceName", reader)
        }
        2 -> {
          distance = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distance",
              "distance", reader)
        }
        3 -> {
          distanceRequired = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "distanceRequired", "distanceRequired", reader)
        }
        4 -> {
          dwellTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dwellTime",
              "dwellTime", reader)
        }
        5 -> {
          locations = listOfLocationDetailsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "locations", "locations", reader)
        }
        6 -> {
          applicationState = appStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "applicationState", "applicationState", reader)
        }
        7 -> {
          // Clearing 0x80 turns mask0 from -1 into 0xffffff7f.
          eventTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventTime",
              "eventTime", reader)
          // Mark eventTime as explicitly provided
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          // Clearing 0x100 as well leaves mask0 at 0xfffffe7f once both time fields are read.
          localEventTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "localEventTime", "localEventTime", reader)
          // Mark localEventTime as explicitly provided
          mask0 = mask0 and 0x100.inv()
        }
      }
    }
    // Required fields are checked only after the whole object is consumed, so an absent one throws
    // missingProperty rather than unexpectedNull.
    reader.endObject()
    // Example: with both time keys present, mask0 is 0xfffffe7f, so the casts below cannot fail;
    // if localEventTime is missing, bit 8 stays set, mask0 is 0xfffffeff and the else branch runs.
    if (mask0 == 0xfffffe7f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FenceExitedEvent(
          fenceId = fenceId ?: throw Util.missingProperty("fenceId", "fenceId", reader),
          fenceName = fenceName ?: throw Util.missingProperty("fenceName", "fenceName", reader),
          distance = distance ?: throw Util.missingProperty("distance", "distance", reader),
          distanceRequired = distanceRequired ?: throw Util.missingProperty("distanceRequired",
              "distanceRequired", reader),
          dwellTime = dwellTime ?: throw Util.missingProperty("dwellTime", "dwellTime", reader),
          locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
          applicationState = applicationState ?: throw Util.missingProperty("applicationState",
              "applicationState", reader),
          eventTime = eventTime as Instant,
          localEventTime = localEventTime as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FenceExitedEvent> = this.constructorRef ?:
          FenceExitedEvent::class.java.getDeclaredConstructor(UUID::class.java, String::class.java,
          Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          List::class.java, AppState::class.java, Instant::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // Required fields still throw missingProperty before the call; eventTime or localEventTime
      // may be null here, and mask0 tells the constructor which of them to replace with its
      // default.
      return localConstructor.newInstance(
          fenceId ?: throw Util.missingProperty("fenceId", "fenceId", reader),
          fenceName ?: throw Util.missingProperty("fenceName", "fenceName", reader),
          distance ?: throw Util.missingProperty("distance", "distance", reader),
          distanceRequired ?: throw Util.missingProperty("distanceRequired", "distanceRequired",
              reader),
          dwellTime ?: throw Util.missingProperty("dwellTime", "dwellTime", reader),
          locations ?: throw Util.missingProperty("locations", "locations", reader),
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
   * Writes all nine fields in this order, including ones that took defaults when decoded; a null
   * event throws, so callers writing null need nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: FenceExitedEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fenceId")
    uUIDAdapter.toJson(writer, value_.fenceId)
    writer.name("fenceName")
    stringAdapter.toJson(writer, value_.fenceName)
    writer.name("distance")
    doubleAdapter.toJson(writer, value_.distance)
    writer.name("distanceRequired")
    doubleAdapter.toJson(writer, value_.distanceRequired)
    writer.name("dwellTime")
    longAdapter.toJson(writer, value_.dwellTime)
    writer.name("locations")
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
