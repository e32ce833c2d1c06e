/*
 * Reads and writes TriggerEvent.GeoTriggerStopEvent as a JSON object with the keys
 * applicationState, eventTime and localEventTime, handing each value to an adapter fetched from
 * the Moshi instance when this adapter is built. fromJson records in a bit mask which of the two
 * later keys appeared. It then calls the three-argument constructor, or, when one of those keys is
 * absent, a reflected constructor that takes the mask so the class can fill in its own defaults.
 * That reflected constructor is looked up on first need and kept in constructorRef.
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

internal class TriggerEvent_GeoTriggerStopEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TriggerEvent.GeoTriggerStopEvent>() {
    /**
     * selectName returns the position of a matched key in this list, so the branches 0, 1 and 2 in
     * fromJson depend on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("applicationState",
        "eventTime", "localEventTime")

    private val appStateAdapter: JsonAdapter<AppState> =
        moshi.adapter(AppState::class.java, emptySet(), "applicationState")

    private val instantAdapter: JsonAdapter<Instant> =
        moshi.adapter(Instant::class.java, emptySet(), "eventTime")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "localEventTime")

    @Volatile
    private var constructorRef: Constructor<TriggerEvent.GeoTriggerStopEvent>? = null

    /**
     * The capacity 54 is the exact length: 21 characters of prefix, 32 of the type name and one
     * closing parenthesis.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("TriggerEvent.GeoTriggerStopEvent")
        append(')')
    }

    override fun fromJson(reader: JsonReader): TriggerEvent.GeoTriggerStopEvent {
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null
        // Starts with every bit set; reading eventTime clears 0x2 and reading localEventTime
        // clears 0x4, and any of those bits left set tells the reflected constructor to use that
        // parameter's default.
        var flags: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws rather than being stored; if a key repeats, the last
                    // value read wins.
                    applicationState = appStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("applicationState", "applicationState", reader)
                }
                1 -> {
                    flags = flags and 0x2.inv()
                    eventTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventTime", "eventTime", reader)
                }
                2 -> {
                    flags = flags and 0x4.inv()
                    localEventTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
                }
            }
        }
        reader.endObject()
        // Both defaulted properties were present, so the primary constructor can be used directly.
        if (flags == 0x6.inv()) {
            @Suppress("UNCHECKED_CAST")
            return TriggerEvent.GeoTriggerStopEvent(
                applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader),
                eventTime as Instant,
                localEventTime as String,
            )
        } else {
            // Example: with only eventTime present, flags is 0x2.inv(), which differs from
            // 0x6.inv() in bit 0x4, so this path runs and localEventTime takes its default.
            val localConstructor: Constructor<TriggerEvent.GeoTriggerStopEvent> = constructorRef
                ?: TriggerEvent.GeoTriggerStopEvent::class.java.getDeclaredConstructor(AppState::class.java,
                    Instant::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            return localConstructor.newInstance(
                applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader),
                eventTime,
                localEventTime,
                flags,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TriggerEvent.GeoTriggerStopEvent?) {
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
