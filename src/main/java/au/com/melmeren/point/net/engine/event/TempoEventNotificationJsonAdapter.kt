/*
 * Converts TempoEventNotification to and from JSON objects with Moshi, handing each property to a
 * per-type adapter obtained once from the Moshi instance. Reading collects the eight properties in
 * any order and skips unknown names. It then builds the object through the plain constructor, or
 * through a reflectively found defaults constructor when submissionTime was absent, and caches
 * that constructor for later reads. Writing emits all eight properties in a fixed order. Both
 * directions reject null: a JSON null for any property, a missing required property, or a null
 * value to write all throw.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant
import java.lang.reflect.Constructor
import java.util.UUID

class TempoEventNotificationJsonAdapter(moshi: Moshi) :
    JsonAdapter<TempoEventNotification>() {
    /**
     * Names are matched by position, so the index i returned by selectName is the i-th string here
     * and picks the matching when branch below; adding or reordering a name means changing both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notificationType", "appInfo", "triggerEvents",
        "installRef", "deviceInfo", "projectId", "submissionTime", "triggerChainId")
    private val notificationTypeAdapter: JsonAdapter<NotificationType> =
        moshi.adapter(NotificationType::class.java, emptySet(), "notificationType")
    private val appInfoAdapter: JsonAdapter<AppInfo> =
        moshi.adapter(AppInfo::class.java, emptySet(), "appInfo")
    private val listOfTriggerEventAdapter: JsonAdapter<List<TriggerEvent>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TriggerEvent::class.java),
            emptySet(), "triggerEvents")
    /**
     * One UUID adapter serves installRef, projectId and triggerChainId.
     */
    private val uUIDAdapter: JsonAdapter<UUID> =
        moshi.adapter(UUID::class.java, emptySet(), "installRef")
    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> =
        moshi.adapter(DeviceInfo::class.java, emptySet(), "deviceInfo")
    private val instantAdapter: JsonAdapter<Instant> =
        moshi.adapter(Instant::class.java, emptySet(), "submissionTime")

    /**
     * Looked up on the first read that needs the defaults constructor and reused afterwards;
     * volatile makes a stored reference visible to reads on other threads.
     */
    @Volatile
    private var constructorRef: Constructor<TempoEventNotification>? = null

    override fun fromJson(reader: JsonReader): TempoEventNotification {
        var notificationType: NotificationType? = null
        var appInfo: AppInfo? = null
        var triggerEvents: List<TriggerEvent>? = null
        var installRef: UUID? = null
        var deviceInfo: DeviceInfo? = null
        var projectId: UUID? = null
        var submissionTime: Instant? = null
        var triggerChainId: UUID? = null

        // Bit 6 (0x40) stands for submissionTime, the only property with a default. All bits start
        // set, meaning use the default, and reading the property clears its bit.
        var mask0 = -1
        reader.beginObject()
        // Properties may arrive in any order; if a name repeats, the last value read wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader aligned on the next name, even
                    // when the unknown value is a nested object or array.
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws rather than leaving the variable unset, since every
                    // property is non-null in the class.
                    notificationType = notificationTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "notificationType", "notificationType", reader)
                }
                1 -> {
                    appInfo = appInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "appInfo", "appInfo", reader)
                }
                2 -> {
                    triggerEvents = listOfTriggerEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "triggerEvents", "triggerEvents", reader)
                }
                3 -> {
                    installRef = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "installRef", "installRef", reader)
                }
                4 -> {
                    deviceInfo = deviceInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceInfo", "deviceInfo", reader)
                }
                5 -> {
                    projectId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "projectId", "projectId", reader)
                }
                6 -> {
                    submissionTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "submissionTime", "submissionTime", reader)
                    // Cleared only after a non-null read, so a cleared bit guarantees
                    // submissionTime holds a value.
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> triggerChainId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("triggerChainId", "triggerChainId",
                    reader)
            }
        }
        reader.endObject()
        // Example: if submissionTime is present, -1 and 0x40.inv() gives 0xffffffbf (-65), so the
        // direct constructor runs. If it is absent, the mask stays -1 and the reflective branch
        // passes mask -1, so the class fills in Instant.now().
        if (mask0 == 0xffffffbf.toInt()) {
            // All parameters with defaults are non-null, actual call to the
            // raw constructor.
            return TempoEventNotification(
                notificationType = notificationType ?: throw Util.missingProperty("notificationType",
                    "notificationType", reader),
                appInfo = appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
                triggerEvents = triggerEvents ?: throw Util.missingProperty("triggerEvents", "triggerEvents",
                    reader),
                installRef = installRef ?: throw Util.missingProperty("installRef", "installRef", reader),
                deviceInfo = deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
                projectId = projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
                submissionTime = submissionTime!!,
                triggerChainId = triggerChainId ?: throw Util.missingProperty("triggerChainId",
                    "triggerChainId", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor: Constructor<TempoEventNotification> = this.constructorRef ?:
            TempoEventNotification::class.java.getDeclaredConstructor(NotificationType::class.java,
                AppInfo::class.java, List::class.java, UUID::class.java,
                DeviceInfo::class.java, UUID::class.java, Instant::class.java,
                UUID::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // Passes the eight properties, with submissionTime null as a placeholder that the mask
            // tells the constructor to replace, then the mask and a null marker argument; missing
            // required properties still throw here, before invocation.
            return localConstructor.newInstance(
                notificationType ?: throw Util.missingProperty("notificationType", "notificationType", reader),
                appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
                triggerEvents ?: throw Util.missingProperty("triggerEvents", "triggerEvents", reader),
                installRef ?: throw Util.missingProperty("installRef", "installRef", reader),
                deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
                projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
                submissionTime,
                triggerChainId ?: throw Util.missingProperty("triggerChainId", "triggerChainId",
                    reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: TempoEventNotification?) {
        // Nullable by signature only: a null value throws instead of writing JSON null, so callers
        // that need null must use nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written in the same order as the options names, submissionTime
        // included.
        writer.beginObject()
        writer.name("notificationType")
        notificationTypeAdapter.toJson(writer, value.notificationType)
        writer.name("appInfo")
        appInfoAdapter.toJson(writer, value.appInfo)
        writer.name("triggerEvents")
        listOfTriggerEventAdapter.toJson(writer, value.triggerEvents)
        writer.name("installRef")
        uUIDAdapter.toJson(writer, value.installRef)
        writer.name("deviceInfo")
        deviceInfoAdapter.toJson(writer, value.deviceInfo)
        writer.name("projectId")
        uUIDAdapter.toJson(writer, value.projectId)
        writer.name("submissionTime")
        instantAdapter.toJson(writer, value.submissionTime)
        writer.name("triggerChainId")
        uUIDAdapter.toJson(writer, value.triggerChainId)
        writer.endObject()
    }

    /**
     * Capacity 44 only presizes the builder; the text is a fixed label naming the adapted class.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("TempoEventNotification").append(')')
    }
}
