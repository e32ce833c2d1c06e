/*
 * Converts FenceEnteredEvent objects to and from JSON objects through Moshi. A delegate adapter
 * for each field type is fetched from the Moshi instance once, at construction, and reused for
 * every read and write. Reading matches each key against a fixed option table and collects the
 * seven fields. It then builds the event through the plain constructor when both optional fields
 * were present, or else through a reflective constructor that takes a bit mask of missing
 * defaults. Writing emits all seven fields in one fixed order.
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
import java.util.UUID
import org.threeten.bp.Instant

class TriggerEvent_FenceEnteredEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<TriggerEvent.FenceEnteredEvent>() {
  /**
   * The index of each name here is the branch number that selectName returns in fromJson, so
   * reordering these strings means renumbering those branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fenceId", "fenceName",
      "locations", "crossedFences", "applicationState", "eventTime", "localEventTime")

  private val uuidAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "fenceId")

  /**
   * Shared by fenceName and localEventTime, since both are plain strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "fenceName")

  private val listOfLocationDetailsAdapter: JsonAdapter<List<LocationDetails>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LocationDetails::class.java),
      emptySet(), "locations")

  private val listOfCrossedFenceAdapter: JsonAdapter<List<CrossedFence>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CrossedFence::class.java),
      emptySet(), "crossedFences")

  private val appStateAdapter: JsonAdapter<AppState> =
      moshi.adapter(AppState::class.java, emptySet(), "applicationState")

  private val instantAdapter: JsonAdapter<Instant> =
      moshi.adapter(Instant::class.java, emptySet(), "eventTime")

  /**
   * Holds the reflective constructor after its first lookup so later reads skip
   * getDeclaredConstructor. It is volatile so a reference stored by one thread is visible to
   * others; if two threads race, each looks it up and stores an equivalent value.
   */
  @Volatile
  private var constructorRef: Constructor<TriggerEvent.FenceEnteredEvent>? = null

  /**
   * An explicit JSON null in any known field throws at once. A key that never appears leaves its
   * variable null, which is fatal for the first five fields but allowed for eventTime and
   * localEventTime. A repeated key overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): TriggerEvent.FenceEnteredEvent {
    var fenceId: UUID? = null
    var fenceName: String? = null
    var locations: List<LocationDetails>? = null
    var crossedFences: List<CrossedFence>? = null
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null
    // Every bit starts set: bit 5 (0x20) stands for eventTime and bit 6 (0x40) for localEventTime.
    // A bit still set when the reflective constructor runs tells it to use that parameter's
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Names outside options yield -1, so unknown keys never reach the numbered branches.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name must be skipped before its value, or the reader would stay positioned on the
          // name.
          reader.skipValue()
        }
        0 -> {
          fenceId = uuidAdapter.fromJson(reader)
          if (fenceId == null) {
            throw Util.unexpectedNull("fenceId", "fenceId", reader)
          }
        }
        1 -> {
          fenceName = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("fenceName", "fenceName", reader)
        }
        2 -> {
          locations = listOfLocationDetailsAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("locations", "locations", reader)
        }
        3 -> {
          crossedFences = listOfCrossedFenceAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("crossedFences", "crossedFences", reader)
        }
        4 -> {
          applicationState = appStateAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("applicationState", "applicationState", reader)
        }
        5 -> {
          eventTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventTime",
              "eventTime", reader)
          // Clear the bit of a parameter that has a default value.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        // Example: with both optional keys present, mask0 goes from 0xffffffff to 0xffffffdf after
        // eventTime, then to 0xffffff9f here.
        6 -> {
          localEventTime = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("localEventTime", "localEventTime", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // Only the exact value with bits 5 and 6 cleared takes the plain constructor. If
    // localEventTime is absent, mask0 stays 0xffffffbf, so the other branch passes that mask, a
    // null localEventTime and a trailing null for the marker parameter.
    @Suppress("UNCHECKED_CAST")
    if (mask0 == 0xffffff9f.toInt()) {
      // Every defaulted parameter was read, so the primary constructor can be used.
      if (fenceId == null) throw Util.missingProperty("fenceId", "fenceId", reader)
      if (fenceName == null) throw Util.missingProperty("fenceName", "fenceName", reader)
      if (locations == null) throw Util.missingProperty("locations", "locations", reader)
      if (crossedFences == null) throw Util.missingProperty("crossedFences", "crossedFences",
          reader)
      if (applicationState == null) throw Util.missingProperty("applicationState",
          "applicationState", reader)
      // Both casts hold here because a cleared bit means its field was read, and reading it
      // already rejected null.
      return TriggerEvent.FenceEnteredEvent(fenceId, fenceName, locations, crossedFences,
          applicationState, eventTime as Instant, localEventTime as String)
      } else {
      // Otherwise the synthetic constructor fills in the defaults from the mask.
      @Suppress("DEPRECATION", "SyntheticAccessor")
      return (this.constructorRef ?: TriggerEvent.FenceEnteredEvent::class.java.getDeclaredConstructor(UUID::class.java,
          String::class.java, List::class.java, List::class.java, AppState::class.java,
          Instant::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
    .also { this.constructorRef = it }).newInstance(
        fenceId ?: throw Util.missingProperty("fenceId", "fenceId", reader), fenceName ?:
        throw Util.missingProperty("fenceName", "fenceName", reader), locations ?:
        throw Util.missingProperty("locations", "locations", reader), crossedFences ?:
        throw Util.missingProperty("crossedFences", "crossedFences", reader), applicationState ?:
        throw Util.missingProperty("applicationState", "applicationState", reader), eventTime,
        localEventTime, mask0, null)
    }
  }

  /**
   * Unlike fromJson, which skips unknown keys, this writes a fixed set of names, and a null event
   * throws instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value: TriggerEvent.FenceEnteredEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fenceId")
    uuidAdapter.toJson(writer, value.fenceId)
    writer.name("fenceName")
    stringAdapter.toJson(writer, value.fenceName)
    writer.name("locations")
    listOfLocationDetailsAdapter.toJson(writer, value.locations)
    writer.name("crossedFences")
    listOfCrossedFenceAdapter.toJson(writer, value.crossedFences)
    writer.name("applicationState")
    appStateAdapter.toJson(writer, value.applicationState)
    writer.name("eventTime")
    instantAdapter.toJson(writer, value.eventTime)
    writer.name("localEventTime")
    stringAdapter.toJson(writer, value.localEventTime)
    writer.endObject()
  }

  /**
   * The capacity 52 only presizes the builder for the fixed text appended below.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("TriggerEvent.FenceEnteredEvent").append(')') }
}
