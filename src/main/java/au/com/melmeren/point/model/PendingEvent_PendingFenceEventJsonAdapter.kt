/*
 * Converts PendingEvent.PendingFenceEvent to and from a JSON object through Moshi. Each of the
 * four properties goes through an adapter resolved once from the Moshi instance when this adapter
 * is built. That instance must therefore already supply adapters for NotificationZoneInfo, UUID,
 * ISpatialObject and the fence event list. fromJson accepts keys in any order, skips unknown keys,
 * and requires all four keys to be present and non-null; toJson writes them back in a fixed order.
 */
package au.com.melmeren.point.model

import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.point.net.engine.event.NotificationZoneInfo
import au.com.melmeren.point.net.engine.event.TriggerEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.UUID

internal class PendingEvent_PendingFenceEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PendingEvent.PendingFenceEvent>() {
  /**
   * selectName returns a key's position in this list, and the when branches in fromJson depend on
   * that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("zoneInfo", "triggerChainId",
      "spatialObject", "fenceEntryEvents")

  private val notificationZoneInfoAdapter: JsonAdapter<NotificationZoneInfo> =
      moshi.adapter(NotificationZoneInfo::class.java, emptySet(), "zoneInfo")

  private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(),
      "triggerChainId")

  private val iSpatialObjectAdapter: JsonAdapter<ISpatialObject> =
      moshi.adapter(ISpatialObject::class.java, emptySet(), "spatialObject")

  /**
   * Built for the parameterized List<FenceEnteredEvent> type so that each element is decoded as
   * that event type.
   */
  private val listOfFenceEnteredEventAdapter: JsonAdapter<List<TriggerEvent.FenceEnteredEvent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TriggerEvent.FenceEnteredEvent::class.java), emptySet(), "fenceEntryEvents")

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("PendingEvent.PendingFenceEvent").append(')') }

  override fun fromJson(reader: JsonReader): PendingEvent.PendingFenceEvent {
    var zoneInfo: NotificationZoneInfo? = null
    var triggerChainId: UUID? = null
    var spatialObject: ISpatialObject? = null
    var fenceEntryEvents: List<TriggerEvent.FenceEnteredEvent>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any of the four keys throws at once, and a repeated key keeps the last
        // value read.
        0 -> zoneInfo = notificationZoneInfoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("zoneInfo", "zoneInfo", reader)
        1 -> triggerChainId = uUIDAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("triggerChainId", "triggerChainId", reader)
        2 -> spatialObject = iSpatialObjectAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("spatialObject", "spatialObject", reader)
        3 -> fenceEntryEvents = listOfFenceEnteredEventAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("fenceEntryEvents", "fenceEntryEvents", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local at null and throws a missing-property error here.
    // The checks run in parameter order, so only the first missing key is reported.
    return PendingEvent.PendingFenceEvent(
        zoneInfo = zoneInfo ?: throw Util.missingProperty("zoneInfo", "zoneInfo", reader),
        triggerChainId = triggerChainId ?: throw Util.missingProperty("triggerChainId",
            "triggerChainId", reader),
        spatialObject = spatialObject ?: throw Util.missingProperty("spatialObject",
            "spatialObject", reader),
        fenceEntryEvents = fenceEntryEvents ?: throw Util.missingProperty("fenceEntryEvents",
            "fenceEntryEvents", reader)
    )
  }

  /**
   * A null value throws, so writing nullable values needs nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: PendingEvent.PendingFenceEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("zoneInfo")
    notificationZoneInfoAdapter.toJson(writer, value_.zoneInfo)
    writer.name("triggerChainId")
    uUIDAdapter.toJson(writer, value_.triggerChainId)
    writer.name("spatialObject")
    iSpatialObjectAdapter.toJson(writer, value_.spatialObject)
    writer.name("fenceEntryEvents")
    listOfFenceEnteredEventAdapter.toJson(writer, value_.fenceEntryEvents)
    writer.endObject()
  }
}
