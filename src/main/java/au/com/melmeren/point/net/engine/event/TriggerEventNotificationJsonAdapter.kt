/*
 * Converts TriggerEventNotification to and from a JSON object with ten named properties, using one
 * delegate adapter per property type, each obtained from the Moshi instance at construction.
 * Reading matches each key against a fixed option list and keeps the values in nullable locals. It
 * then throws if any of the nine other properties is absent, since submissionTime alone may be
 * missing. If submissionTime was read, the ordinary constructor is called; otherwise a cached
 * reflective constructor supplies its default. Writing emits all ten properties in one fixed
 * order.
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

/**
 * The JSON Adapter for TriggerEventNotification. submissionTime is optional; when it is absent the
 * constructor's default value is used.
 */
class TriggerEventNotificationJsonAdapter(moshi: Moshi) : JsonAdapter<TriggerEventNotification>() {

    @Volatile
    private var constructorRef: Constructor<TriggerEventNotification>? = null

    /**
     * selectName returns the position of a key in this list, so the order here must match the when
     * branches in fromJson and the index comments on its locals; a key not listed yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "notificationType",
        "appInfo",
        "triggerEvents",
        "installRef",
        "projectId",
        "deviceInfo",
        "submissionTime",
        "triggerChainId",
        "zoneInfo",
        "retryCount"
    )

    private val notificationTypeAdapter: JsonAdapter<NotificationType> =
        moshi.adapter(NotificationType::class.java, emptySet(), "notificationType")

    private val appInfoAdapter: JsonAdapter<AppInfo> = moshi.adapter(AppInfo::class.java, emptySet(), "appInfo")
    private val listOfTriggerEventAdapter: JsonAdapter<List<TriggerEvent>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                TriggerEvent::class.java
            ),
            emptySet(),
            "triggerEvents"
        )

    /**
     * One UUID adapter serves installRef, projectId and triggerChainId; the property name given
     * when it is created only labels the lookup.
     */
    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "installRef")
    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> =
        moshi.adapter(DeviceInfo::class.java, emptySet(), "deviceInfo")
    private val instantAdapter: JsonAdapter<Instant> =
        moshi.adapter(Instant::class.java, emptySet(), "submissionTime")
    private val notificationZoneInfoAdapter: JsonAdapter<NotificationZoneInfo> =
        moshi.adapter(NotificationZoneInfo::class.java, emptySet(), "zoneInfo")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "retryCount")


    /**
     * Reads one object and returns a new TriggerEventNotification, or throws if a listed property
     * holds JSON null or a required one is missing.
     */
    override fun fromJson(reader: JsonReader): TriggerEventNotification {
        // Bit 6 is cleared once submissionTime has been read; set bits mark parameters left to their defaults
        var mask0 = -1
        var notificationType: NotificationType? = null // 0
        var appInfo: AppInfo? = null // 1
        var triggerEvents: List<TriggerEvent>? = null // 2
        var installRef: UUID? = null // 3
        var projectId: UUID? = null // 4
        var deviceInfo: DeviceInfo? = null // 5
        var submissionTime: Instant? = null // 6
        var triggerChainId: UUID? = null // 7
        var zoneInfo: NotificationZoneInfo? = null // 8
        var retryCount: Int? = null // 9

        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one, because each branch
        // simply reassigns its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    notificationType = notificationTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("notificationType", "notificationType", reader)
                }
                1 -> {
                    appInfo = appInfoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appInfo", "appInfo", reader)
                }
                2 -> {
                    triggerEvents = listOfTriggerEventAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("triggerEvents", "triggerEvents", reader)
                }
                3 -> {
                    installRef = uUIDAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("installRef", "installRef", reader)
                }
                4 -> {
                    projectId = uUIDAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("projectId", "projectId", reader)
                }
                5 -> {
                    deviceInfo = deviceInfoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceInfo", "deviceInfo", reader)
                }
                // A JSON null here throws like the other properties, so submissionTime can only be
                // left out, never sent as null.
                6 -> {
                    submissionTime = instantAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "submissionTime",
                            "submissionTime",
                            reader
                        )
                    // Clearing bit 6 (0x40) turns -1 into -65. This branch always sets
                    // submissionTime, so the later check routes that case to the primary
                    // constructor, and the mask only reaches the reflective path while it is still
                    // -1.
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    triggerChainId = uUIDAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("triggerChainId", "triggerChainId", reader)
                }
                8 -> {
                    zoneInfo = notificationZoneInfoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("zoneInfo", "zoneInfo", reader)
                }
                9 -> {
                    retryCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("retryCount", "retryCount", reader)
                }
                -1 -> {
                    // An unknown key has its name and whole value skipped, which lets extra
                    // properties pass without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required properties are checked in this order, so when several are missing only the
        // first one found is reported. submissionTime is tested last because a missing value is
        // not an error.
        return when {
            notificationType == null -> throw Util.missingProperty(
                "notificationType",
                "notificationType",
                reader
            )
            appInfo == null -> throw Util.missingProperty("appInfo", "appInfo", reader)
            triggerEvents == null -> throw Util.missingProperty(
                "triggerEvents",
                "triggerEvents",
                reader
            )
            installRef == null -> throw Util.missingProperty("installRef", "installRef", reader)
            projectId == null -> throw Util.missingProperty("projectId", "projectId", reader)
            deviceInfo == null -> throw Util.missingProperty("deviceInfo", "deviceInfo", reader)
            triggerChainId == null -> throw Util.missingProperty(
                "triggerChainId",
                "triggerChainId",
                reader
            )
            zoneInfo == null -> throw Util.missingProperty("zoneInfo", "zoneInfo", reader)
            retryCount == null -> throw Util.missingProperty("retryCount", "retryCount", reader)
            // With every value present, the ordinary constructor is enough and no reflection is
            // needed.
            submissionTime != null -> TriggerEventNotification(
                notificationType,
                appInfo,
                triggerEvents,
                installRef,
                projectId,
                deviceInfo,
                submissionTime,
                triggerChainId,
                zoneInfo,
                retryCount
            )
            else -> {
                // Use the synthetic defaults constructor so the missing submissionTime gets its default value
                val localConstructor: Constructor<TriggerEventNotification> = this.constructorRef
                    ?: TriggerEventNotification::class.java.getDeclaredConstructor(
                        NotificationType::class.java,
                        AppInfo::class.java,
                        List::class.java,
                        UUID::class.java,
                        UUID::class.java,
                        DeviceInfo::class.java,
                        Instant::class.java,
                        UUID::class.java,
                        NotificationZoneInfo::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
                // This follows Kotlin's defaults constructor layout: the ten property values, then
                // the int mask whose set bits mark parameters to default, then a null marker
                // argument. submissionTime is null on this path and bit 6 of the mask is set, so
                // the constructor substitutes its default.
                localConstructor.newInstance(
                    notificationType,
                    appInfo,
                    triggerEvents,
                    installRef,
                    projectId,
                    deviceInfo,
                    submissionTime,
                    triggerChainId,
                    zoneInfo,
                    retryCount,
                    mask0,
                    null
                )
            }
        }
    }

    /**
     * Writes one object; a null value throws here, so callers needing null output must wrap the
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: TriggerEventNotification?) {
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
        writer.name("projectId")
        uUIDAdapter.toJson(writer, value_.projectId)
        writer.name("deviceInfo")
        deviceInfoAdapter.toJson(writer, value_.deviceInfo)
        // submissionTime is always written, so a JSON object from this method always contains all
        // ten keys and reads back through the primary-constructor branch.
        writer.name("submissionTime")
        instantAdapter.toJson(writer, value_.submissionTime)
        writer.name("triggerChainId")
        uUIDAdapter.toJson(writer, value_.triggerChainId)
        writer.name("zoneInfo")
        notificationZoneInfoAdapter.toJson(writer, value_.zoneInfo)
        writer.name("retryCount")
        intAdapter.toJson(writer, value_.retryCount)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target type, which identifies this adapter when it is
     * printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(TriggerEventNotification)"
}
