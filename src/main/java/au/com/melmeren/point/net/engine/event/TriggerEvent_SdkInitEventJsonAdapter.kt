/*
 * Maps TriggerEvent.SdkInitEvent to and from a JSON object holding applicationState, eventTime and
 * localEventTime, each converted by its own adapter taken from Moshi at construction. While
 * reading, a mask tracks which of eventTime and localEventTime were seen. Only when both were seen
 * does fromJson call the plain constructor; otherwise it goes through a cached reflected
 * constructor that applies the class's defaults for the missing ones.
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

internal class TriggerEvent_SdkInitEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TriggerEvent.SdkInitEvent>() {
    /**
     * The branch numbers in fromJson are indexes into this list, so adding or reordering keys
     * means renumbering those branches.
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
    private var constructorRef: Constructor<TriggerEvent.SdkInitEvent>? = null

    /**
     * The capacity 47 is 21 characters of prefix, 25 of the type name and one closing parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("TriggerEvent.SdkInitEvent")
        append(')')
    }

    override fun fromJson(reader: JsonReader): TriggerEvent.SdkInitEvent {
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null
        // Example: a body with both eventTime and localEventTime clears 0x2 and 0x4 from -1,
        // giving exactly 0x6.inv(), so the direct constructor is used.
        var flags: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped together with their values, whatever their
                    // shape, so unknown fields do not fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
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
            return TriggerEvent.SdkInitEvent(
                applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader),
                eventTime as Instant,
                localEventTime as String,
            )
        } else {
            val localConstructor: Constructor<TriggerEvent.SdkInitEvent> = constructorRef
                ?: TriggerEvent.SdkInitEvent::class.java.getDeclaredConstructor(AppState::class.java,
                    Instant::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            // The arguments follow the looked-up signature: the three values, the mask, and null
            // for the marker slot. eventTime and localEventTime may be null here when their bits
            // stay set, and a missing applicationState throws before the call.
            return localConstructor.newInstance(
                applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader),
                eventTime,
                localEventTime,
                flags,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TriggerEvent.SdkInitEvent?) {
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
