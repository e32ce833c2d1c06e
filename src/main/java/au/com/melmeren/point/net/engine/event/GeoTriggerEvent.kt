/*
 * Carries one geofence notification: the app, device, install, project, trigger chain and zone
 * details plus its trigger events, and turns itself into JSON, which toString also returns.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.point.data.MoshiProvider
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import android.os.Parcelable
import java.util.UUID

@Parcelize
@JsonClass(generateAdapter = true)
class GeoTriggerEvent(
    val notificationType: NotificationType,
    val appInfo: AppInfo,
    val triggerEvents: List<TriggerEvent>,
    val installRef: UUID,
    val projectId: UUID,
    val deviceInfo: DeviceInfo,
    val triggerChainId: UUID,
    val zoneInfo: NotificationZoneInfo
) : Parcelable {

    /**
     * Returns the first event typed FENCE_ENTERED, cast to its subclass; null when there is none.
     */
    fun entryEvent(): TriggerEvent.FenceEnteredEvent? {
        for (triggerEvent in triggerEvents) {
            when (triggerEvent.eventType) {
                TriggerEvent.Type.FENCE_ENTERED -> {
                    return triggerEvent as TriggerEvent.FenceEnteredEvent
                }
                else -> continue
            }
        }
        return null
    }

    fun exitEvent(): TriggerEvent.FenceExitedEvent? {
        // An ENTRY notification never reports an exit, even if the list holds one.
        if (notificationType == NotificationType.ENTRY) return null
        for (triggerEvent in triggerEvents) {
            when (triggerEvent.eventType) {
                TriggerEvent.Type.FENCE_EXITED -> {
                    return triggerEvent as TriggerEvent.FenceExitedEvent
                }
                else -> continue
            }
        }
        return null
    }

    fun toJson(): String {
        return MoshiProvider.moshi.adapter(GeoTriggerEvent::class.java).toJson(this)
    }

    /**
     * Logging or printing the event therefore serializes the whole object.
     */
    override fun toString(): String {
        return toJson()
    }
}
