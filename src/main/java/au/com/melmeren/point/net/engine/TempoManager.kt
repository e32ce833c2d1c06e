/*
 * Tracks the device's location for one destination at a time and reports it to a notification
 * service as Tempo events. startTracking moves the manager from idle into a tracking state,
 * subscribes itself to location updates and starts a timer that ends tracking after
 * trackingDurationSeconds. Each location result goes through handleLocation, where checkLocation
 * drops inaccurate or too-frequent fixes, valid ones are posted as update events, and an expired
 * one stops tracking. sendNotification posts each event and turns server rejections into stops.
 * stopTracking reports the reason, sends a final stop event for some reasons, unsubscribes and
 * returns to idle, and both handlers do nothing while idle.
 */
package au.com.melmeren.point.net.engine

import android.location.Location
import android.os.Build

import au.com.melmeren.point.BDTempoError
import au.com.melmeren.point.TempoAlreadyInProgressError
import au.com.melmeren.point.TempoInvalidDestinationIdError
import au.com.melmeren.point.api.NotificationService
import au.com.melmeren.point.background.DispatcherProvider
import au.com.melmeren.point.data.NotificationResult
import au.com.melmeren.point.data.postTempoEvent
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.LocationCheckResult.INACCURATE_LOCATION
import au.com.melmeren.point.net.engine.LocationCheckResult.LOCATION_WITHIN_INTERVAL
import au.com.melmeren.point.net.engine.LocationCheckResult.TEMPO_TRACKING_EXPIRED
import au.com.melmeren.point.net.engine.LocationCheckResult.VALID_LOCATION
import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.TempoEventNotification
import au.com.melmeren.point.net.engine.event.TriggerEvent

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

import java.util.UUID

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.threeten.bp.Instant

/**
 * Acts as both the location callback handed to the updater and the coroutine scope for the expiry
 * timer and location handling.
 */
internal class TempoManager(
    private val locationUpdater: LocationUpdater,
    private val installRef: UUID,
    private val projectId: String,
    private val infoProvider: InfoProvider,
    private val notificationService: NotificationService,
    private val logger: EngineLogger,
    private val errorReporter: ErrorListener,
    private val minIntervalSeconds: Long,
    private val trackingDurationSeconds: Long,
    private val dispatchers: DispatcherProvider = DispatcherProvider()

) : LocationCallback(), CoroutineScope {

    /**
     * A bare Job with no dispatcher, so coroutines launched without one run on
     * Dispatchers.Default; only the timer child is ever cancelled.
     */
    override val coroutineContext: CoroutineContext = Job()

    /**
     * Integer division: 30 seconds gives (30 / 3) * 2 * 1000 = 20000 ms, and anything under 3
     * seconds gives 0, which disables the interval filter.
     */
    private val minIntervalMillis = (minIntervalSeconds / 3) * 2 * 1000 // in ms

    /**
     * Starts at 0 so the first fix passes the interval check, and is only advanced when an update
     * event is built.
     */
    private var lastLocationTime = 0L

    /**
     * Assigned at the end of startTracking, so stopTracking checks it is initialized before
     * cancelling.
     */
    private lateinit var job: Job

    private var state: LocationState = LocationState.IdleState

    /**
     * The parameters shadow the fields of the same name, and the checks run in order: a fix with
     * accuracy 150 is INACCURATE even when tracking has expired, and a fix 15000 ms after the last
     * one with a 20000 ms interval is ignored before expiry is tested, leaving the timer to end
     * tracking.
     */
    fun checkLocation(
        location: Location,
        timestampMillis: Long,
        lastLocationTime: Long,
        trackingDurationSeconds: Long
    ): LocationCheckResult =
        when {
            location.accuracy > 100 -> INACCURATE_LOCATION
            location.time - lastLocationTime < minIntervalMillis -> LOCATION_WITHIN_INTERVAL
            // With trackingDurationSeconds 600, a fix taken 600000 ms or more after the tracking
            // start expires it.
            location.time - timestampMillis >= trackingDurationSeconds * 1000 -> TEMPO_TRACKING_EXPIRED
            else -> VALID_LOCATION
        }

    private suspend fun createUpdateEvent(location: Location, destinationId: String): TriggerEvent.TempoUpdateEvent {
        val details = with(location) {
            // verticalAccuracyMeters exists from API 26, and older devices report 0.
            val verticalAccuracy: Float = if (Build.VERSION.SDK_INT >= 26)
                verticalAccuracyMeters
            else
                0.0F

            LocationDetails(
                longitude,
                latitude,
                accuracy,
                Instant.ofEpochMilli(time),
                altitude,
                verticalAccuracy,
                bearing,
                speed
            )
        }

        // Set before the event is posted, so the interval counts from this fix even if the post
        // fails.
        lastLocationTime = location.time
        val appState = infoProvider.loadAppState()

        return TriggerEvent.TempoUpdateEvent(
            destinationId,
            listOf(details),
            appState
        )
    }

    suspend fun handleLocation(location: Location) =
        withContext(dispatchers.io) {
            // Locations arriving while idle, including ones delivered after a stop, are dropped.
            val activeState = state as? LocationState.TrackingState ?: return@withContext

            logger.log("TempoTracker onLocationChanged: $location")

            when (checkLocation(
                location,
                activeState.timestampMillis,
                lastLocationTime,
                trackingDurationSeconds
            )) {
                // INACCURATE_LOCATION and LOCATION_WITHIN_INTERVAL fall through to the else branch
                // and are discarded.
                VALID_LOCATION -> sendNotification(
                    createUpdateEvent(
                        location,
                        activeState.destinationId
                    ), activeState
                )
                TEMPO_TRACKING_EXPIRED -> {
                    stopTracking(TriggerEvent.TempoStopEvent.StopReason.EXPIRED)
                }
                else -> Unit
            }
        }


    suspend fun stopTracking(reason: TriggerEvent.TempoStopEvent.StopReason) {
        withContext(dispatchers.io) {
            val activeState = state as? LocationState.TrackingState ?: return@withContext

            logger.log("StopTracking: $reason")

            // The error listener is always called on the main dispatcher.
            withContext(dispatchers.main) {
                when (reason) {
                    TriggerEvent.TempoStopEvent.StopReason.INVALID_DESTINATION_ID -> {
                        errorReporter.onError(TempoInvalidDestinationIdError())
                    }
                    TriggerEvent.TempoStopEvent.StopReason.EXPIRED -> {
                        errorReporter.onError(BDTempoError("Tempo Expired"))
                    }
                    TriggerEvent.TempoStopEvent.StopReason.TEMPO_NOT_ENABLED -> {
                        errorReporter.onError(BDTempoError("Tempo Not Enabled"))
                    }
                    else -> Unit
                }
            }

            // No stop event is sent when the destination is invalid or Tempo is not enabled
            if (reason != TriggerEvent.TempoStopEvent.StopReason.INVALID_DESTINATION_ID &&
                reason != TriggerEvent.TempoStopEvent.StopReason.TEMPO_NOT_ENABLED) {
                val event = TriggerEvent.TempoStopEvent(
                    activeState.destinationId,
                    reason,
                    infoProvider.loadAppState()
                )
                // If this stop event gets a 403, sendNotification runs a nested TEMPO_NOT_ENABLED
                // stop while state is still tracking, which sends nothing and finishes the
                // teardown first.
                sendNotification(event, activeState)
            }

            locationUpdater.removeLocationUpdates(this@TempoManager)
            // Cancelling after the stop event is sent matters when the expiry timer is the caller:
            // cancelling its own job earlier would abort the suspending send.
            if (this@TempoManager::job.isInitialized) job.cancel()
            state = LocationState.IdleState
        }
    }

    private suspend fun sendNotification(event: TriggerEvent, activeState: LocationState.TrackingState) {
        val request = TempoEventNotification(
            notificationType = NotificationType.TEMPO,
            appInfo = infoProvider.getAppInfo(),
            deviceInfo = infoProvider.getDeviceInfo(),
            triggerEvents = listOf(event),
            installRef = installRef,
            projectId = UUID.fromString(projectId),
            triggerChainId = activeState.trackingId
        )
        val response = postTempoEvent(request, notificationService, logger)
        // The ETA that the server answers goes to the app.
        (response as? NotificationResult.Sent)?.update?.let { ServiceManagerWorker.obtainInstance(null).sendTempoTracking(it) }
        // Checked before the 4xx test so a 403 on an update counts as Tempo not enabled rather
        // than an invalid destination.
        if (response is NotificationResult.ErrorResult && response.code == "403") {
            stopTracking(TriggerEvent.TempoStopEvent.StopReason.TEMPO_NOT_ENABLED)
            return
        }

        // Only update events stop on 4xx: a 404 on an update ends tracking, while a 404 on a stop
        // event or a 500 on anything is ignored.
        if (!isInvalidDestinationResult(response, event.eventType)) return

        stopTracking(TriggerEvent.TempoStopEvent.StopReason.INVALID_DESTINATION_ID)
    }

    fun startTracking(destinationId: String, listener: TempoServiceStatusListener) {
        // A second start is refused while tracking, and the listener receives an error instead of
        // null.
        if (state is LocationState.TrackingState) {
            listener.onTempoResult(TempoAlreadyInProgressError())
            return
        }

        // Set synchronously before subscribing, so fixes that arrive immediately are already
        // accepted by handleLocation.
        state = LocationState.TrackingState(destinationId)

        // Integer division, so 30 gives 7; requesting at a quarter of the interval while accepting
        // only after two thirds of it lets several fixes arrive for each one sent.
        locationUpdater.requestLocationUpdates(this, minIntervalSeconds / 4)

        listener.onTempoResult(null)

        // Ends tracking on time even when no location ever arrives.
        job = launch(dispatchers.default) {
            delay(trackingDurationSeconds * 1000)
            stopTracking(TriggerEvent.TempoStopEvent.StopReason.EXPIRED)
        }
    }

    override fun onLocationResult(locations: LocationResult) {
        launch {
            // Only the newest fix of each batch is handled.
            locations.lastLocation?.let { handleLocation(it) }
        }
    }

}

/**
 * A Tempo update that the server rejects with a 4xx status names a destination it does not know.
 */
internal fun isInvalidDestinationResult(result: NotificationResult, type: TriggerEvent.Type): Boolean =
    type == TriggerEvent.Type.TEMPO_UPDATE && result is NotificationResult.ErrorResult && result.code.startsWith("4")
