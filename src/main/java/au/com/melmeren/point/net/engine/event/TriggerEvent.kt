/*
 * Defines the trigger events as a sealed hierarchy. Each event carries the app state, the instant
 * it happened and a local-time string, and each subclass passes its own fixed Type up to the base
 * constructor, so the type can never disagree with the class. Parcelize lets events travel inside
 * Android parcels. The Moshi code-generated adapters turn them into JSON.
 */
package au.com.melmeren.point.net.engine.event

import android.os.Parcelable
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.model.toLocalEventTimeString
import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonClass
import java.util.UUID
import kotlinx.parcelize.Parcelize
import org.threeten.bp.Instant

/**
 * The base properties are open so each data class can redeclare them as constructor properties,
 * which is what Parcelize and Moshi codegen read and write.
 */
@Parcelize
sealed class TriggerEvent(
    open val eventType: Type,
    open val applicationState: AppState,
    open val eventTime: Instant,
    open val localEventTime: String
) : Parcelable {

    /**
     * Defines the types of trigger event.
     * [jsonName] is the name of the type in JSON.
     */
    enum class Type constructor(val jsonName: String) {
        /**
         * The constructor argument of each constant is the string used for that type in JSON, so
         * renaming a constant leaves the JSON unchanged but editing its string does not.
         */
        FENCE_ENTERED("fenceEntered"),
        FENCE_EXITED("fenceExited"),
        TEMPO_UPDATE("tempoUpdate"),
        TEMPO_STOP("tempoStop"),
        SDK_INIT("sdkInit"),
        SDK_RESET("sdkReset"),
        GEO_TRIGGER_START("geoTriggerStart"),
        GEO_TRIGGER_STOP("geoTriggerStop")
    }

    /**
     * Default parameters are evaluated left to right, so localEventTime can be derived from
     * eventTime. Passing only eventTime recomputes the local string from that instant. Passing
     * both lets them disagree.
     */
    @JsonClass(generateAdapter = true)
    @Parcelize
    data class FenceEnteredEvent(
        override val fenceId: UUID,
        override val fenceName: String,
        val locations: List<LocationDetails>,
        val crossedFences: List<CrossedFence>,
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = eventTime.toLocalEventTimeString()
    ) : TriggerEvent(Type.FENCE_ENTERED, applicationState, eventTime, localEventTime), FenceEntered {

        /**
         * Asks Moshi for the adapter of the base TriggerEvent type rather than this class, so the
         * JSON shape depends on how MoshiProvider sets up that base adapter.
         */
        fun toJson(): String {
            val adapter = MoshiProvider.moshi.adapter(TriggerEvent::class.java)
            return adapter.toJson(this)
        }
    }

    /**
     * Like the entered event, but it records distance, distanceRequired and dwellTime instead of
     * the crossed fences. This class and the entered event are the only ones with their own
     * toJson.
     */
    @JsonClass(generateAdapter = true)
    @Parcelize
    data class FenceExitedEvent(
        override val fenceId: UUID,
        override val fenceName: String,
        override val distance: Double,
        override val distanceRequired: Double,
        override val dwellTime: Long,
        val locations: List<LocationDetails>,
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = eventTime.toLocalEventTimeString()
    ) : TriggerEvent(Type.FENCE_EXITED, applicationState, eventTime, localEventTime), FenceExited {

        fun toJson(): String {
            val adapter = MoshiProvider.moshi.adapter(TriggerEvent::class.java)
            return adapter.toJson(this)
        }
    }

    /**
     * Has no toJson of its own, so callers must get a Moshi adapter themselves to serialize it.
     */
    @JsonClass(generateAdapter = true)
    @Parcelize
    data class TempoUpdateEvent(
        override val destinationId: String,
        val locations: List<LocationDetails>,
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = eventTime.toLocalEventTimeString()
    ) : TriggerEvent(Type.TEMPO_UPDATE, applicationState, eventTime, localEventTime), TempoUpdate

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class TempoStopEvent(
        override val destinationId: String,
        override val stopReason: StopReason,
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = eventTime.toLocalEventTimeString()
    ) : TriggerEvent(Type.TEMPO_STOP, applicationState, eventTime, localEventTime), TempoStop {
        /**
         * The constructor argument of each constant is its external string. STOPPED_BY_APP maps to
         * "stoppedByCustomerApp", so the enum name and the string are not interchangeable.
         */
        enum class StopReason constructor(val reason: String) {
            TEMPO_NOT_ENABLED("tempoNotEnabled"),
            INVALID_DESTINATION_ID("invalidDestinationId"),
            STOPPED_BY_APP("stoppedByCustomerApp"),
            EXPIRED("expired"),
            SDK_LOGOUT("sdkLogout")
        }
    }

    /**
     * This event and the three after it carry only the common fields, so their Type is the only
     * thing that tells them apart in JSON.
     */
    @JsonClass(generateAdapter = true)
    @Parcelize
    data class SdkInitEvent(
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = eventTime.toLocalEventTimeString()
    ) : TriggerEvent(Type.SDK_INIT, applicationState, eventTime, localEventTime)

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class SdkResetEvent(
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = eventTime.toLocalEventTimeString()
    ) : TriggerEvent(Type.SDK_RESET, applicationState, eventTime, localEventTime)

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class GeoTriggerStartEvent(
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = eventTime.toLocalEventTimeString()
    ) : TriggerEvent(Type.GEO_TRIGGER_START, applicationState, eventTime, localEventTime)

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class GeoTriggerStopEvent(
        override val applicationState: AppState,
        override val eventTime: Instant = Instant.now(),
        override val localEventTime: String = eventTime.toLocalEventTimeString()
    ) : TriggerEvent(Type.GEO_TRIGGER_STOP, applicationState, eventTime, localEventTime)
}
