/*
 * Tracks the fences the device is checked into and decides from incoming locations when to check
 * out of them, sending an exit notification built from the fence's stored entry events. A caller
 * first asks isCheckoutDue, which also advances the accuracy-driven checkout timer, and then calls
 * verifyCheckOut, which needs at least two accurate misses in a row and a distance margin before
 * it releases a fence. The checked-in fences, per-fence miss counts and cached pending events are
 * shared by the location path and syncFencesWithRules, which rebuilds each fence's rule set
 * whenever the rules change. One instance is shared through getOrCreate, and reset cancels its
 * coroutines and drops it.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.location.LocationManager
import android.os.Build

import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.Circle
import au.com.melmeren.point.api.ApiClient
import au.com.melmeren.point.background.BackgroundNotificationManager
import au.com.melmeren.point.background.NotificationRetryScheduler
import au.com.melmeren.point.background.RetryManager
import au.com.melmeren.point.data.EventDao
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.data.attemptNotification
import au.com.melmeren.point.SdkUtils
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.model.PendingEvent
import au.com.melmeren.point.net.engine.event.AppInfo
import au.com.melmeren.point.net.engine.event.DeviceInfo
import au.com.melmeren.point.net.engine.event.GeoTriggerEvent
import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.process.geo.metrics.BoundingBoxMetrics
import au.com.melmeren.process.geo.metrics.GeometryMetrics
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.rule.Rule

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.coroutines.CoroutineContext
import kotlin.math.max

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.threeten.bp.Instant

/**
 * Acts as its own coroutine scope so that every background load, expiry pass and rule sync can be
 * cancelled together by reset.
 */
internal class CheckoutEngine private constructor(private val appContext: Context?) : CoroutineScope {

    /**
     * The context holds only the job and no dispatcher, which is why each launch in this class
     * passes its dispatcher explicitly.
     */
    override val coroutineContext: CoroutineContext
        get() = job

    /**
     * Holds one ZoneRuleSet per checked-in fence. Copy-on-write lets matchCheckoutFences remove a
     * rule set while iterating, because forEach walks a snapshot and never sees the removal.
     */
    private val checkoutFences = CopyOnWriteArrayList<ZoneRuleSet>()

    /**
     * Counts consecutive location checks whose accuracy circle missed the fence. It is reset to 0
     * on an intersection or a distance short of the margin, and the entry is removed on checkout.
     */
    private val fenceAttemptCounts = mutableMapOf<Filter, Int>()
    /**
     * Serializes matchCheckoutFences so that overlapping verifyCheckOut calls cannot both count a
     * miss or both fire an exit for the same fence.
     */
    private val checkoutMutex = Mutex()

    /**
     * Converts the remote checkout time accuracy from seconds to milliseconds, so 30 becomes
     * 30000.0. If reading the remote config throws, the interval falls back to 60000 ms, which is
     * one minute.
     */
    private val checkoutIntervalMillis: Double
        get() = try {
            ControlEngine.getInstance(appContext).remoteConfig.checkoutTimeAccuracy * 1000.0
        } catch (e: Exception) {
            1000.0 * 60
        }

    private val job = Job()

    companion object {
        @Volatile
        private var instance: CheckoutEngine? = null

        // Uses double-checked locking, so the context passed on the first call is the one kept and
        // contexts passed on later calls are ignored.
        @JvmStatic
        fun getOrCreate(appContext: Context?): CheckoutEngine = instance ?: synchronized(this) {
            instance ?: CheckoutEngine(appContext).also {
                instance = it
            }
        }
    }

    /**
     * These three are assigned in init only when a context is given, and stay uninitialized
     * otherwise.
     */
    private lateinit var retryManager: RetryManager
    private lateinit var eventsPersistence: EventDao
    private lateinit var serviceManagerWorker: ServiceManagerWorker

    /**
     * Holds the time of the location that last restarted the checkout timer; isCheckoutDue
     * measures the interval from here.
     */
    private var lastLocationTime: Long = 0
    /**
     * Counts samples inside the accuracy range since the timer last restarted.
     */
    private var accurateSampleCount: Int = 0

    private val accuracyFilter: LongRange

    /**
     * Cached copy of the persisted pending fence events. It is replaced by whole reloads from
     * EventDao, never edited in place.
     */
    private var pendingEvents: List<PendingEvent.PendingFenceEvent>

    init {
        // The threshold is read before the null check, so ControlEngine is consulted even when no
        // context is given.
        val triggeringOnWifiAccuracyThreshold =
            ControlEngine.getInstance(appContext).remoteConfig.triggeringOnWifiAccuracyThreshold
        pendingEvents = emptyList()
        if (appContext != null) {
            eventsPersistence = RainbowNotificationsDb.getDatabase(appContext).notificationDao()
            serviceManagerWorker = ServiceManagerWorker.obtainInstance(appContext)
            retryManager = NotificationRetryScheduler(appContext)
            // Loading runs in a coroutine, so pendingEvents stays empty until the IO work
            // completes.
            loadPendingEvents(eventsPersistence, appContext)
        }
        accuracyFilter = LongRange.of(0, triggeringOnWifiAccuracyThreshold.toLong())
        // Always logs 0 here, because fences are added only after construction.
        SessionLog.log("COE initCheckoutRecords(): checkOutFences=${checkoutFences.size}", appContext, false, true)
    }

    /**
     * Loads all pending events and then starts an expiry pass; the pass reloads them again itself.
     */
    fun loadPendingEvents(persistence: EventDao, context: Context?,
                          dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        launch(dispatcher) {
            pendingEvents = persistence.loadAllEvents()
            removeExpiredPendingEvents(persistence, context, dispatcher)
        }
    }

    /**
     * Deletes pending events whose earliest entry event is more than 24 hours old. For example, an
     * event first entered 25 hours ago is deleted, and one entered 23 hours ago is kept.
     */
    fun removeExpiredPendingEvents(persistence: EventDao, context: Context?, dispatcher: CoroutineDispatcher) {
        launch(dispatcher) {
            pendingEvents = persistence.loadAllEvents()

            /**Remove old pending events*/
            val pendingEventsToBeRemoved = pendingEvents.filter {
                it.fenceEntryEvents.toList().minOf { event ->
                    event.eventTime
                }.isBefore(
                    Instant.now().minusMillis(24L * 60 * 60 * 1000)
                )
            }

            if (pendingEventsToBeRemoved.isEmpty()) return@launch

            pendingEventsToBeRemoved.forEach { event ->
                SessionLog.log("Deleting PendingEvent: $event", context, true, true)
                persistence.deletePendingEvent(event)
                // Reloading after each deletion keeps the cached list matching the store at every
                // step.
                pendingEvents = persistence.loadAllEvents()
            }
        }
    }

    /**
     * Runs on IO. It builds the notification service from the stored URL, or from
     * broadcastMissingItemError's result when no URL is stored. It then removes the pending record
     * and hands the notification on.
     */
    private suspend fun dispatchNotification(notification: TriggerEventNotification,
                                             pendingEvent: PendingEvent,
                                             appContext: Context) {
        withContext(Dispatchers.IO) {
            val notificationService = ApiClient.createNotificationService(
                SdkPreferences.obtain(appContext).getNotificationUrl() ?: SdkUtils.broadcastMissingItemError("Notification Url", appContext)
            )

            SessionLog.log("Deleting PendingEvent: $pendingEvent", appContext, true, true)
            // The pending record is deleted before delivery is attempted, so it is gone whether or
            // not the notification goes out; retries rest with attemptNotification and
            // retryManager. The field is reloaded so that a later rules sync does not check the
            // same event out again.
            eventsPersistence.deletePendingEvent(pendingEvent)
            pendingEvents = eventsPersistence.loadAllEvents()

            // On Android O and later, the notification goes to BackgroundNotificationManager's
            // queue when the worker reports no notification, and is attempted directly otherwise.
            // Older versions always attempt it directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val serviceManagerWorker = ServiceManagerWorker.obtainInstance(appContext)
                if (serviceManagerWorker.getNotification() == null) {
                    val notificationManager = BackgroundNotificationManager(appContext)
                    notificationManager.enqueueNotification(notification)
                } else {
                    attemptNotification(notification, eventsPersistence, notificationService, retryManager,
                        ContextLogger(appContext))
                }
            } else {
                attemptNotification(notification, eventsPersistence, notificationService, retryManager,
                    ContextLogger(appContext))
            }
        }
    }

    /**
     * The accuracy state is updated first so that this sample can restart the timer. For example,
     * with a 60000 ms interval, lastLocationTime 1000 and a sample at 61000, a checkout is due if
     * any fence is checked in.
     */
    fun isCheckoutDue(location: FilteredLocation) : Boolean {
        updateAccuracyState(location)
        if (checkoutFences.isNotEmpty() &&
            location.time - lastLocationTime >= checkoutIntervalMillis) return true
        return false
    }

    /**
     * Returns an empty list unless fences are checked in, high accuracy is active and the sample's
     * accuracy lies in the accepted range. Otherwise the sample becomes a circle whose radius is
     * its accuracy.
     */
    suspend fun verifyCheckOut(location: FilteredLocation, force: Boolean, persistence: EventDao): List<Rule> {
        val checkedOutRules = ArrayList<Rule>()
        SessionLog.log("COE verifyCheckOut(): fences in checkout: ${checkoutFences.size}", appContext, false, true)
        if (checkoutFences.isEmpty() || !isHighAccuracyAvailable() ||
            !accuracyFilter.contains(location.accuracy.toLong())) {
            return checkedOutRules
        }

        val geometry = location.point
        val circle = Circle(geometry, location.accuracy.toDouble())
        return matchCheckoutFences(location, circle, force, persistence)
    }

    /**
     * A missing context counts as high accuracy being available.
     */
    private fun isHighAccuracyAvailable() =
        appContext == null || LocationTracker.getInstance(appContext).isStateActive(AccuracyLevel.HIGH)

    /**
     * Returns the rules of every fence checked out by this sample. Only complete rule sets are
     * examined, each through its first filter and first spatial object.
     */
    private suspend fun matchCheckoutFences(location: FilteredLocation, circle: Circle, isForce: Boolean,
                                            persistence: EventDao): List<Rule> {
        val checkedOutRules = ArrayList<Rule>()
        checkoutMutex.withLock {
            // Pending events are read fresh from the store inside the lock instead of from the
            // cached field.
            val pendingEvents = withContext(Dispatchers.IO) { persistence.loadAllEvents() }

            checkoutFences.forEach() { rule ->
                if (rule.isComplete()) {

                    val filter = rule.getFilters().iterator().next()
                    val fence = rule.getSpatialObjects().iterator().next()
                    val geometry = fence.geometry

                    val metrics: GeometryMetrics = BoundingBoxMetrics()
                    val isIntersecting = metrics.geometryIntersectsGeometry(geometry, circle)
                    SessionLog.log("COE is Intersecting: ${(filter as FenceFilter).fence.name} => $isIntersecting", appContext, false, true)

                    // An intersecting circle means the device may still be inside, so the miss
                    // streak restarts.
                    if (isIntersecting) {
                        fenceAttemptCounts[filter] = 0
                        return@forEach
                    }

                    val attempts = (fenceAttemptCounts[filter] ?: 0) + 1
                    fenceAttemptCounts[filter] = attempts
                    SessionLog.log("COE Fence attempt count: ${fenceAttemptCounts[filter]}", appContext, false, true)

                    // A single miss never checks out; the fence must be missed on at least two
                    // consecutive checks.
                    if (attempts < 2) return@forEach

                    val pendingEvent = pendingEvents.find {
                        (it.spatialObject as Fence).id == (fence as Fence).id
                    }

                    // Without a pending event for this fence, nothing is checked out and the miss
                    // count keeps rising.
                    pendingEvent?.let { event ->
                        val expectedDistance = max(
                            ControlEngine.getInstance(appContext).remoteConfig.checkoutDistanceAccuracy,
                            4 * circle.radius
                        )

                        val minDistance = metrics.distanceBetweenGeometries(circle, geometry)

                        if (minDistance >= expectedDistance) {
                            // Only a forced check fires the exit and deletes the event. An
                            // unforced check still returns the rules and drops the fence, leaving
                            // the pending event stored.
                            if (isForce) {
                                fireFenceExit(rule, location, event, minDistance, expectedDistance)
                                persistence.deletePendingEvent(event)
                            }
                            SessionLog.log("SDK_Fence_Checkout,${filter.fence.name},${filter.fence.id}," +
                                    "$expectedDistance,$minDistance,${geometry.geometryType}", appContext, false, true)
                            checkedOutRules.addAll(rule.getRules())
                            fenceAttemptCounts.remove(filter)
                            checkoutFences.remove(rule)
                        } else {
                            // Falling short of the margin restarts the streak, so two more misses
                            // are needed.
                            fenceAttemptCounts[filter] = 0
                        }
                    }
                }
            }
        }
        return checkedOutRules
    }

    /**
     * Does nothing without a context. The distances default to -1.0 when the caller has no
     * measurement, as in checkOutFromLastLocation.
     */
    private suspend fun fireFenceExit(
        rule: ZoneRuleSet,
        location: FilteredLocation,
        fenceEvent: PendingEvent.PendingFenceEvent,
        minDistance: Double = -1.0,
        maxDistance: Double = -1.0
    ) {
        (appContext ?: return).run {
            SessionLog.log("Firing checkout for $fenceEvent", appContext, true, true)
            val point = location.point

            val timeStamp = Instant.ofEpochMilli(location.time)
            val locationDetails = LocationDetails(point.longitude, point.latitude,
                location.accuracy, timeStamp, location.altitude, location.altitudeAccuracy,
                    location.bearing, location.speed.toFloat())

            val resolvedApiKey = SdkPreferences.obtain(this).getApiKey() ?: SdkUtils.broadcastMissingItemError("ApiKey", this)
            val currentTime = Instant.now().toEpochMilli()
            // Stay duration runs from the last entry event until now. For example, an entry at
            // 10:00 and a checkout at 10:45 give 2,700,000 ms.
            val stayDuration = currentTime - fenceEvent.fenceEntryEvents.last().eventTime.toEpochMilli()
            val fence = fenceEvent.spatialObject as Fence

            // checkout
            val fenceExit = TriggerEvent.FenceExitedEvent(
                UUID.fromString(fence.id),
                fence.name,
                minDistance,
                maxDistance,
                stayDuration,
                listOf(locationDetails),
                AppState.load(this)
            )

            val zoneInfo = fenceEvent.zoneInfo
            val appInfo = AppInfo.generate(this)
            // The notification carries the fence's entry events followed by the exit.
            val fenceEvents = fenceEvent.fenceEntryEvents
                .plus(fenceExit)
            val installRef = UUID.fromString(serviceManagerWorker.getInstallId())
            val projectId = UUID.fromString(resolvedApiKey)
            val notification = TriggerEventNotification(
                NotificationType.EXIT,
                appInfo,
                fenceEvents,
                installRef,
                projectId,
                DeviceInfo(),
                triggerChainId = fenceEvent.triggerChainId,
                zoneInfo = zoneInfo,
                retryCount = 0
            )

            // Dispatching deletes the pending event before any geo trigger event is sent.
            dispatchNotification(notification, fenceEvent, this)

            // One geo trigger event is sent for each application notification action found in the
            // rule set's rules, and every one carries the same content.
            if (rule.isComplete()) {
                val appNotificationActionList = rule.getRules()
                    .mapNotNull { RuleFilterUtils.findApplicationNotificationAction(it) }

                // publish a geo trigger event for every notification action
                appNotificationActionList.forEach {
                    val geoTriggerEvent = GeoTriggerEvent(
                        NotificationType.EXIT, notification.appInfo,
                        notification.triggerEvents, notification.installRef,
                        UUID.fromString(resolvedApiKey), notification.deviceInfo,
                        notification.triggerChainId, notification.zoneInfo
                    )
                    serviceManagerWorker.sendZoneExit(geoTriggerEvent)
                }
            }
        }
    }

    /**
     * Checks out using the passive provider's last known location. It fires only when that
     * location's time minus the last entry time is under 24 hours, so an entry at t and a location
     * at t + 2 h fire, while t + 25 h does not.
     */
    private suspend fun checkOutFromLastLocation(rule: ZoneRuleSet, event: PendingEvent.PendingFenceEvent) {
        val context = appContext ?: return
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            val lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            lastLocation?.let { location ->
                val filteredLocation = FilteredLocation(location)
                if ((filteredLocation.time
                        - event.fenceEntryEvents.last().eventTime.toEpochMilli()) < 1000 * 60 * 60 * 24) {
                    fireFenceExit(rule, filteredLocation, event)
                }
            }
        } catch (ignore: SecurityException) {
            // Without location permission there is no last location to check out from
        }
    }

    /**
     * Without high accuracy, the in-range count is cleared and the timer is left unchanged.
     */
    private fun updateAccuracyState(location: FilteredLocation) {
        if (!isHighAccuracyAvailable()) {
            accurateSampleCount = 0
            return
        }

        // The checkout timer restarts when nothing is checked in, or after two samples within the accuracy range
        if (checkoutFences.isEmpty() ||
            accuracyFilter.contains(location.accuracy.toLong()) && ++accurateSampleCount >= 2) {
            lastLocationTime = location.time
            accurateSampleCount = 0
        }
    }

    /**
     * No duplicate check is made, so adding the same rule set twice gives it two entries.
     */
    fun addCheckoutFence(zoneTrigger: ZoneRuleSet) {
        SessionLog.log("COE addCheckoutFence()", appContext, false, true)
        checkoutFences.add(zoneTrigger)
    }

    /**
     * Adds the filter, its rule and its fence to the set; the set is complete only once it holds
     * these pieces.
     */
    private fun attachRuleFilter(ruleSet: ZoneRuleSet, rule: Rule, filter: FenceFilter) {
        ruleSet.addFilter(filter)
        ruleSet.addRule(rule)
        ruleSet.addSpatialObject(filter.spatialObject)
    }

    /**
     * Returns at once when there is nothing checked in and nothing pending. Otherwise the rebuild
     * runs in the background, matching rule sets to fences by id.
     */
    fun syncFencesWithRules(rules: Set<Rule>,
                            dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        if (checkoutFences.isEmpty() && pendingEvents.isEmpty()) return

        launch(dispatcher) {
            // Every ZoneRuleSet is emptied and then rebuilt from the current rules. RuleSets are added
            // for pending events that lack one.
            checkoutFences.forEach { it.clear() }
            // This snapshot is used below to find the pending event of each dropped ZoneRuleSet.
            val events = pendingEvents

            /**add non-recorded pending events */
            pendingEvents.forEach {
                val fence = it.spatialObject as Fence
                // A rule set is matched by its id equal to the fence id, so each pending fence
                // gets at most one new set here.
                if (checkoutFences.firstOrNull { ruleSet -> ruleSet.id == fence.id } == null) {
                    val ruleSet = ZoneRuleSet(fence.id)
                    ruleSet.addSpatialObject(fence)
                    checkoutFences.add(ruleSet)
                }
            }

            rules.forEach { fenceRule ->
                RuleFilterUtils.collectFenceFilters(fenceRule).forEach { filter ->
                    if (filter is FenceFilter) {
                        // Every rule set with the fence's id receives the filter, the rule and the
                        // fence.
                        val ruleSets = checkoutFences.filter { it.id == filter.fence.id }
                        ruleSets.forEach { attachRuleFilter(it, fenceRule, filter) }
                    }
                }
            }

            /** Drop incomplete ruleSets, checking out their pending events from the last known location */
            checkoutFences.toList().forEach { ruleSet ->
                if (!ruleSet.isComplete()) {
                    events.find { event ->
                        ruleSet.getSpatialObjects().contains(event.spatialObject)
                    }?.let { fenceEvent ->
                        checkOutFromLastLocation(ruleSet, fenceEvent)
                    }

                    // A ZoneRuleSet no longer backed by a rule is dropped whether or not a
                    // last-location checkout fired.
                    checkoutFences.remove(ruleSet)
                }
            }
        }
    }

    /**
     * Cancelling the job stops this instance's coroutines and any later launch on it. Clearing
     * instance makes the next getOrCreate build a fresh engine, while cached pending events are
     * left as they are.
     */
    fun reset() {
        job.cancel()
        checkoutFences.clear()
        fenceAttemptCounts.clear()
        instance = null
    }
}
