/*
 * Serializes TriggerEvent.SdkResetEvent as a three-key JSON object and parses it back, delegating
 * the AppState, Instant and String values to adapters obtained from Moshi. fromJson skips unknown
 * keys, requires applicationState, and uses a bit mask so that absent eventTime or localEventTime
 * values are left to the class's defaults through a reflected constructor kept in constructorRef.
 * toJson always writes all three keys.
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

internal class TriggerEvent_SdkResetEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TriggerEvent.SdkResetEvent>() {
    /**
     * selectName matches against this list by position, so its order must match the 0, 1 and 2
     * branches in fromJson.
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
    private var constructorRef: Constructor<TriggerEvent.SdkResetEvent>? = null

    /**
     * The capacity 48 is 21 characters of prefix, 26 of the type name and one closing parenthesis.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("TriggerEvent.SdkResetEvent")
        append(')')
    }

    override fun fromJson(reader: JsonReader): TriggerEvent.SdkResetEvent {
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null
        var flags: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws unexpectedNull here, while a key that never
                    // appears is only caught after the loop by missingProperty.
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
            // The casts hold because a cleared bit means the matching branch ran and stored a
            // non-null value.
            @Suppress("UNCHECKED_CAST")
            return TriggerEvent.SdkResetEvent(
                applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader),
                eventTime as Instant,
                localEventTime as String,
            )
        } else {
            // Looks up the constructor that takes the three properties, an int mask and the marker
            // type, then stores it so later calls skip the lookup.
            val localConstructor: Constructor<TriggerEvent.SdkResetEvent> = constructorRef
                ?: TriggerEvent.SdkResetEvent::class.java.getDeclaredConstructor(AppState::class.java,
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

    override fun toJson(writer: JsonWriter, value_: TriggerEvent.SdkResetEvent?) {
        // Null input throws instead of writing a JSON null; callers that need nulls use
        // nullSafe(), as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are written in this fixed order on every call, so the output never omits
        // a defaulted property.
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
