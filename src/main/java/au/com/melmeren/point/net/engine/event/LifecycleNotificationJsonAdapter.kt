/*
 * Converts LifecycleNotification objects to and from JSON objects with Moshi, handing each
 * property to an adapter that is looked up once when this adapter is built. fromJson accepts
 * property names in any order and records in a bit mask which of the two defaulted properties,
 * notificationType and submissionTime, it has read. It then builds the object with the ordinary
 * constructor, or with a reflected constructor kept in a volatile field when a default is needed.
 * toJson writes the eight properties back in a fixed order.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.UUID
import org.threeten.bp.Instant

internal class LifecycleNotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LifecycleNotification>() {
    /**
     * selectName returns a name's position in this list, so the when branches 0 to 7 in fromJson
     * must follow this order; a name not in the list yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notificationType",
            "appInfo", "triggerEvents", "installRef", "deviceInfo", "projectId", "submissionTime",
            "retryCount")

    private val notificationTypeAdapter: JsonAdapter<NotificationType> =
            moshi.adapter(NotificationType::class.java, emptySet(), "notificationType")

    private val appInfoAdapter: JsonAdapter<AppInfo> = moshi.adapter(AppInfo::class.java,
            emptySet(), "appInfo")

    private val listOfTriggerEventAdapter: JsonAdapter<List<TriggerEvent>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TriggerEvent::class.java),
                    emptySet(), "triggerEvents")

    /**
     * One UUID adapter serves both installRef (index 3) and projectId (index 5).
     */
    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(),
            "installRef")

    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> = moshi.adapter(DeviceInfo::class.java,
            emptySet(), "deviceInfo")

    private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java,
            emptySet(), "submissionTime")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "retryCount")

    @Volatile
    private var constructorRef: Constructor<LifecycleNotification>? = null

    override fun fromJson(reader: JsonReader): LifecycleNotification {
        // Each property starts as null, so a null after the loop means its name never appeared. A
        // JSON null is rejected as soon as it is read.
        var notificationType: NotificationType? = null
        var appInfo: AppInfo? = null
        var triggerEvents: List<TriggerEvent>? = null
        var installRef: UUID? = null
        var deviceInfo: DeviceInfo? = null
        var projectId: UUID? = null
        var submissionTime: Instant? = null
        var retryCount: Int? = null
        // Cleared bits mark the defaulted parameters that were read from the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    notificationType = notificationTypeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("notificationType", "notificationType", reader)
                    // Bit 0 stands for the first constructor parameter. Clearing it makes the
                    // defaults constructor keep the value read here instead of its default.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> appInfo = appInfoAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("appInfo", "appInfo", reader)
                2 -> triggerEvents = listOfTriggerEventAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("triggerEvents", "triggerEvents", reader)
                3 -> installRef = uUIDAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("installRef", "installRef", reader)
                4 -> deviceInfo = deviceInfoAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("deviceInfo", "deviceInfo", reader)
                5 -> projectId = uUIDAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("projectId", "projectId", reader)
                6 -> {
                    submissionTime = instantAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("submissionTime", "submissionTime", reader)
                    // 0x40 is bit 6, the seventh constructor parameter, which is submissionTime.
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> retryCount = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("retryCount", "retryCount", reader)
                -1 -> {
                    // Unknown names are discarded together with their values, so extra fields in
                    // the payload do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both defaulted properties were present
        if (mask0 == -66) {
            // With bit 0 (1) and bit 6 (64) cleared, the mask is -1 - 1 - 64 = -66, so this path
            // runs only when both defaulted properties were read. The casts cannot fail, because
            // each branch throws on null before it clears its bit. The ninth constructor parameter
            // is left out here and keeps its default.
            return LifecycleNotification(
                    notificationType = notificationType as NotificationType,
                    appInfo = appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
                    triggerEvents = triggerEvents ?:
                            throw Util.missingProperty("triggerEvents", "triggerEvents", reader),
                    installRef = installRef ?: throw Util.missingProperty("installRef", "installRef",
                            reader),
                    deviceInfo = deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo",
                            reader),
                    projectId = projectId ?: throw Util.missingProperty("projectId", "projectId",
                            reader),
                    submissionTime = submissionTime as Instant,
                    retryCount = retryCount ?: throw Util.missingProperty("retryCount", "retryCount",
                            reader)
            )
        }
        // Otherwise go through the synthetic defaults constructor
        val localConstructor: Constructor<LifecycleNotification> = this.constructorRef
                ?: LifecycleNotification::class.java.getDeclaredConstructor(
                        NotificationType::class.java, AppInfo::class.java, List::class.java,
                        UUID::class.java, DeviceInfo::class.java, UUID::class.java,
                        Instant::class.java, Int::class.javaPrimitiveType, UUID::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // Arguments follow the reflected signature: the eight properties, then null for the ninth
        // (UUID) parameter, then mask0, then null for the marker. Bit 8 of mask0 is still set, so
        // the ninth parameter takes its default in place of the null. A missing notificationType
        // or submissionTime is passed as null with its bit still set, so it also gets its default.
        // A missing required property throws while the arguments are built, before the call.
        return localConstructor.newInstance(
                notificationType,
                appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
                triggerEvents ?: throw Util.missingProperty("triggerEvents", "triggerEvents", reader),
                installRef ?: throw Util.missingProperty("installRef", "installRef", reader),
                deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
                projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
                submissionTime,
                retryCount ?: throw Util.missingProperty("retryCount", "retryCount", reader),
                null,
                mask0,
                null
        )
    }

    /**
     * All eight properties are written, including the two that have defaults. The ninth
     * constructor parameter is never written, so reading this output back gives it its default
     * again.
     */
    override fun toJson(writer: JsonWriter, value_: LifecycleNotification?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notificationType")
        notificationTypeAdapter.toJson(writer, value_.notificationType)
        writer.name("appInfo")
        appInfoAdapter.toJson(writer, value_.appInfo)
        writer.name("triggerEvents")
        listOfTriggerEventAdapter.toJson(writer, value_.triggerEvents)
        writer.name("installRef")
        uUIDAdapter.toJson(writer, value_.installRef)
        writer.name("deviceInfo")
        deviceInfoAdapter.toJson(writer, value_.deviceInfo)
        writer.name("projectId")
        uUIDAdapter.toJson(writer, value_.projectId)
        writer.name("submissionTime")
        instantAdapter.toJson(writer, value_.submissionTime)
        writer.name("retryCount")
        intAdapter.toJson(writer, value_.retryCount)
        writer.endObject()
    }

    /**
     * Capacity 43 is the exact length: 21 characters for "GeneratedJsonAdapter(", 21 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("LifecycleNotification").append(')')
    }
}
