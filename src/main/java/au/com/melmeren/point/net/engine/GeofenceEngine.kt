/*
 * Turns location fixes into zone triggers. For each fix it picks which fence checks to run from
 * the fix's accuracy, finds the high and low accuracy fences hit, and groups their rules by zone.
 * For each zone that is neither under a re-trigger expiry nor disabled, it fires the rules'
 * actions, sends an entry notification and stores a new expiry. setRules rebuilds the spatial
 * indexes, the geometry-to-rule registry and the zone list, and carries recorded fence crossings
 * over to the new filters; readyLatch makes evaluations wait while a rebuild is under way. Filters
 * read the latest fix, time and crossed fences through inner criterion providers, so crossed
 * fences are gathered before rules are evaluated. Work for fixes from onLocationChanged runs on
 * one dedicated thread, and a single engine lives as a singleton until stopEngine tears it down.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.location.Location
import android.os.Build
import android.util.Log

import au.com.melmeren.CrossedFenceStore
import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.application.model.geo.Accuracy
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.ProfileType
import au.com.melmeren.model.geo.Circle
import au.com.melmeren.model.geo.Geometry
import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.model.geo.LineString
import au.com.melmeren.point.SdkUtils
import au.com.melmeren.point.api.ApiClient
import au.com.melmeren.point.background.BackgroundNotificationManager
import au.com.melmeren.point.background.BackgroundTask
import au.com.melmeren.point.background.NetworkConnectivityListener
import au.com.melmeren.point.background.NotificationRetryScheduler
import au.com.melmeren.point.background.RetryManager
import au.com.melmeren.point.data.EventDao
import au.com.melmeren.point.data.EventSender
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.model.PendingEvent
import au.com.melmeren.point.net.engine.event.AppInfo
import au.com.melmeren.point.net.engine.event.CrossedFence
import au.com.melmeren.point.net.engine.event.DeviceInfo
import au.com.melmeren.point.net.engine.event.GeoTriggerEvent
import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.NotificationZoneInfo
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.point.net.engine.util.FenceInfoFactory
import au.com.melmeren.point.net.engine.util.GeoJsonWriter
import au.com.melmeren.point.net.engine.util.RuleRegistry
import au.com.melmeren.process.geo.collection.GeometryCollection
import au.com.melmeren.process.geo.collection.GeometryCollectionFilter
import au.com.melmeren.process.geo.metrics.BoundingBoxMetrics
import au.com.melmeren.ruleEngine.model.action.ApplicationNotificationAction
import au.com.melmeren.ruleEngine.model.action.ZoneCheckInOutAction
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.CriterionProvider
import au.com.melmeren.ruleEngine.model.filter.impl.BearingFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.FenceCrossingFilter
import au.com.melmeren.ruleEngine.model.filter.impl.SequenceFilter
import au.com.melmeren.ruleEngine.model.filter.impl.SpeedFilter
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter
import au.com.melmeren.ruleEngine.model.rule.Rule

import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource

import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.experimental.or
import kotlin.math.max

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

import org.threeten.bp.Instant

/**
 * Singleton engine that listens for location changes and also acts as the filter set on both fence
 * collections. The private constructor forces creation through getInstance.
 */
@Suppress("BlockingMethodInNonBlockingContext", "FunctionName")
class GeofenceEngine private constructor(private val context: Context?): LocationUpdateListener, GeometryCollectionFilter, CoroutineScope {

    /**
     * Most recent fix, set by onLocationChanged, startTracking and evaluateLocationUpdate; read by
     * the bearing and speed providers and by rule filter evaluation.
     */
    private lateinit var lastLocationUpdate : FilteredLocation
    /**
     * Time of the last fix handled, in epoch milliseconds. TimeCriterionProvider reads it, so the
     * distance methods that update it also change the time that time filters see.
     */
    private var lastLocationTime = 0L
    /**
     * Time of the last fix whose accuracy fell within the GPS range; used to decide when a Wi-Fi
     * fix may take the point check instead.
     */
    private var lastAccurateLocationTime = 0L
    /**
     * The most recently launched evaluation job; each launch replaces it, so cancelling it reaches
     * only the latest one.
     */
    private var ruleJob: Job? = null
    /**
     * Starts at zero so await returns at once; setRules and stopEngine swap in a latch of one and
     * count it down in finally, so evaluations block while it is held.
     */
    private var readyLatch = CountDownLatch(0)
    private var rules: Set<Rule> = LinkedHashSet()

    /**
     * A convenience accessor that may return [lastLocationUpdate], or a null if it was not yet initialised.
     */
    private fun getLastLocationOrNull() = if (::lastLocationUpdate.isInitialized) lastLocationUpdate else null

    /**
     * Zone id to re-trigger expiry in epoch milliseconds. A zone present here is skipped by
     * collectTriggers until expireZones removes it.
     */
    private val zoneExpiries = ConcurrentHashMap<String, Long>()
    private val metrics = BoundingBoxMetrics()

    /**
     * Fences indexed for point and path checks. The engine is set as the collection's filter, so
     * isGeometryActive is available to it.
     */
    private var highAccuracyFences = GeometryCollection(metrics).also { it.setFilter(this) }
    private var lowAccuracyFences = GeometryCollection(metrics).also { it.setFilter(this) }

    /**
     * Recent fixes used to build path lines to the new fix when the high accuracy check runs.
     */
    private var recentLocations = listOf<FilteredLocation>()

    /**
     * Maps each fence geometry to every rule that names it; rebuilt by setRules.
     */
    private var geometryRules = RuleRegistry()
    /**
     * Groups of crossings saved before a rebuild and restored onto the new filters by filter id.
     */
    private var savedCrossings = HashSet<List<FenceCrossing>>()
    private var zoneInfos = listOf<ZoneInfo>()
    private val checkoutEngine: CheckoutEngine = CheckoutEngine.getOrCreate(context)
    private val fenceChangeTracker: FenceChangeTracker = FenceChangeTracker.getInstance(context)
    /**
     * Fences hit by the latest evaluation; FenceSetProvider hands a copy to fence filters.
     */
    private var crossedFences: Set<Fence> = LinkedHashSet()

    private val fenceCriterionProvider = FenceSetProvider()
    private val timeCriterionProvider = TimeCriterionProvider()
    private val bearingCriterionProvider = BearingCriterionProvider()
    private val speedCriterionProvider = SpeedCriterionProvider()

    /**
     * A plain Job with no dispatcher, so each launch in this class names its own dispatcher;
     * stopEngine does not cancel this Job.
     */
    override val coroutineContext: CoroutineContext = Job()
    /**
     * One-thread executor, so evaluations launched on it never run at the same moment; stopEngine
     * closes it.
     */
    private val dispatcher = Executors.newSingleThreadExecutor()
        .asCoroutineDispatcher()

    /**
     * Read from the remote config on every access, so a config change takes effect on the next
     * fix.
     */
    private val triggeringOnGps get():Double = ControlEngine.getInstance(context).getRemoteConfig().triggeringOnGpsAccuracyThreshold

    private val triggeringOnWifi get():Double = ControlEngine.getInstance(context).getRemoteConfig().triggeringOnWifiAccuracyThreshold

    /**
     * Set only when a context is given; used to store and delete events.
     */
    private lateinit var eventsPersistence: EventDao

    private lateinit var retryManager: RetryManager

    private var backgroundTask: BackgroundTask? = null

    /**
     * With a context, the engine registers itself as a ControlEngine listener and opens the event
     * store, retry scheduler and connectivity task. With no context these stay unset.
     */
    init {
        context?.let {
            ControlEngine.getInstance(context).addListener(this)
            eventsPersistence = RainbowNotificationsDb.getDatabase(context).notificationDao()
            retryManager = NotificationRetryScheduler(context)
            backgroundTask = NetworkConnectivityListener(context)
            backgroundTask?.start()
        }
    }

    /**
     * Returns the live expiry map keyed by zone id, not a copy.
     */
    fun getZoneExpiries() = zoneExpiries

    /**
     * Records a re-trigger expiry for a zone. The database write comes first; if it throws
     * PersistenceException the failure is logged and the in-memory expiry is still set, so
     * suppression holds for this run.
     */
    private fun addZoneForMrt(zoneId: String, expiry: Long)
    {
        try {
            context?.let {
                PointDatabase.getInstance(context).storeMrtZone(zoneId, expiry)
            }
        }
        catch(persistenceException: PersistenceException)
        {
            SessionLog.log("Crash addZoneForMRT: ${persistenceException.message}", context, true, true)
        }

        SessionLog.log("Adding zone $zoneId for MRT. Expires at ${Instant.ofEpochMilli(expiry)}", context, true, true)
        zoneExpiries[zoneId] = expiry
    }

    /**
     * Each fix is evaluated on the single-thread dispatcher: first the fence checks and triggers,
     * then, unless the job was cancelled in between, check-out verification through evaluateRules.
     */
    override fun onLocationChanged(location: Location) {
        ruleJob = launch(dispatcher) {
            val filtered = FilteredLocation(location)
            lastLocationUpdate = filtered
            evaluateLocationUpdate(filtered, true)
            if (ruleJob?.isCancelled == true) {
                return@launch
            }

            evaluateRules(filtered, true, eventsPersistence)
        }
    }


    /**
     * Synchronized so two concurrent calls do not both read the unset location and start two
     * fetches.
     */
    @Synchronized
    fun startTracking() {
        // With no fix yet, the current position is fetched on the IO dispatcher, outside the
        // single-thread dispatcher.
        if (!::lastLocationUpdate.isInitialized) {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context!!)

            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.IO) {
                // fetch the current location so the first evaluation has a position
                val location = fusedLocationClient.getCurrentLocation(
                    Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                    CancellationTokenSource().token
                )
                    .await()


                // When the fused provider has no current fix, the last location saved in
                // SdkPreferences is used instead.
                if (location == null) {
                    SessionLog.log(
                        "EE evaluatePostRuleUpdate getCurrentLocation IS NULL",
                        context,
                        true, true
                    )
                    val sdkPreferences: SdkPreferences = SdkPreferences.obtain(context)
                    lastLocationUpdate = sdkPreferences.getLastLocation()
                } else {
                    lastLocationUpdate = FilteredLocation(location)
                }

                SessionLog.log(
                    "EE evaluatePostRuleUpdate lastLocationUpdate" + lastLocationUpdate.accuracy + " " + lastLocationUpdate.point,
                    context,
                    true, true
                )

                // The fence change timestamp is evaluated against the fix time before the first
                // evaluation.
                fenceChangeTracker.evaluateTimestamp(lastLocationUpdate.time)
                evaluateLocationUpdate(lastLocationUpdate, true)
            }
        }

        // Checked right after the fetch above is launched, so on a first call the field is
        // normally still unset and only the IO coroutine evaluates; on later calls this branch
        // re-evaluates the stored fix on the single-thread dispatcher.
        if (::lastLocationUpdate.isInitialized) {
            ruleJob = launch(dispatcher) {
                fenceChangeTracker.evaluateTimestamp(lastLocationUpdate.time)
                evaluateLocationUpdate(lastLocationUpdate, true)
            }
        }
    }


    fun getRules() = rules

    private fun findZone(zoneId: String) = zoneInfos.firstOrNull { it.zoneId == zoneId }

    /**
     * A zone id with no ZoneInfo counts as not enabled.
     */
    private fun isZoneEnabled(zoneId: String) = findZone(zoneId)?.isZoneEnabled() ?: false

    /**
     * True when the zone is under an expiry or not enabled; collectTriggers skips such zones. It
     * waits on readyLatch so a rebuild in progress finishes first.
     */
    private fun isZoneActive(zoneId: String) : Boolean {
        readyLatch.await()
        return zoneExpiries.containsKey(zoneId) || isZoneEnabled(zoneId).not()
    }

    /**
     * Builds an ENTRY notification for one zone. The event list holds a FenceEnteredEvent only
     * when the trigger geometry is a Fence; otherwise it is empty. The fence id and zone id must
     * be UUID strings, or UUID.fromString throws.
     */
    private fun buildTriggerNotification(
        zoneCheckInOutAction: ZoneCheckInOutAction,
        customData: Map<String, String>,
        triggerGeometry: ISpatialObject,
        filteredLocation: FilteredLocation,
        crossedFences: List<CrossedFence>,
        appInfo: AppInfo,
        appState: AppState,
        installId: UUID,
        sdkKey: UUID,
        deviceInfo: DeviceInfo = DeviceInfo()
    ): TriggerEventNotification {

        // LocationDetails takes longitude before latitude, and the fix time is converted to an
        // Instant.
        val location = LocationDetails(
            filteredLocation.point.longitude,
            filteredLocation.point.latitude,
            filteredLocation.accuracy,
            Instant.ofEpochMilli(filteredLocation.time),
            filteredLocation.altitude,
            filteredLocation.altitudeAccuracy,
            filteredLocation.bearing,
            filteredLocation.speed.toFloat()
        );

        val events = mutableListOf<TriggerEvent>()
        if (triggerGeometry is Fence) {
            events.add(
                TriggerEvent.FenceEnteredEvent(
                    UUID.fromString(triggerGeometry.id),
                    triggerGeometry.name,
                    listOf(location),
                    crossedFences,
                    appState
                )
            )
        }

        // Each notification gets a fresh trigger chain id and starts at retry count zero; the
        // chain id later links the pending check-out event to this entry.
        return TriggerEventNotification(
            NotificationType.ENTRY,
            appInfo,
            events,
            installId,
            sdkKey,
            deviceInfo,
            zoneInfo = NotificationZoneInfo(
                UUID.fromString(zoneCheckInOutAction.zoneId),
                zoneCheckInOutAction.zoneName,
                customData
            ),
            triggerChainId = UUID.randomUUID(),
            retryCount = 0
        )
    }

    /**
     * Runs check-out verification for the fix and puts every rule checked out under a re-trigger
     * expiry, returning those rules.
     */
    suspend fun evaluateRules(
        filteredLocation: FilteredLocation,
        processRuleSet: Boolean,
        eventsPersistence: EventDao
    ): ArrayList<Rule> {
        val checkedOutRules =
            ArrayList(checkoutEngine.verifyCheckOut(filteredLocation, processRuleSet, eventsPersistence))
        val now = Instant.now().toEpochMilli()

        // With nothing pending, this returns without clearing the fence change timestamp.
        if (checkedOutRules.isEmpty()) {
            return checkedOutRules
        }

        for (rule in checkedOutRules ) {
            // Expiry counts from the wall clock, not from the location time. Example: a
            // suppression of 600 seconds gives now plus 600,000 ms.
            val expiry = now + (RuleFilterUtils.getSuppressionSeconds(rule) * 1000).toLong()
            // The database write in addZoneForMrt runs on the IO dispatcher, off the single-thread
            // dispatcher.
            withContext(Dispatchers.IO) {
                addZoneForMrt(RuleFilterUtils.getZoneId(rule), expiry)
            }
        }

        fenceChangeTracker.clearTimestamp()
        return checkedOutRules
    }

    /**
     * Core fence check for one fix. It waits for any rule rebuild, prunes expired zones and old
     * fixes, sets bit flags from the fix's accuracy, runs the point or path check on high accuracy
     * fences and always the accuracy-circle check on low accuracy fences, then merges, sorts and
     * groups the hits and hands them to collectTriggers. It returns the rules triggered.
     */
    fun evaluateLocationUpdate(
        filteredLocation: FilteredLocation,
        processRuleSet: Boolean
    ): ArrayList<Rule> {
        val logger = context?.let { ContextLogger(it) }
        readyLatch.await()
        // A cancelled job returns an empty list before any state is changed.
        if (ruleJob?.isCancelled == true) {
            return ArrayList()
        }

        lastLocationUpdate = filteredLocation
        lastLocationTime = filteredLocation.time

        expireZones(filteredLocation.time)

        val fencesToCheckHigh = HashSet<Geometry>()
        var hitGeometriesHigh: MutableCollection<Geometry> = fencesToCheckHigh

        val gpsAccuracyThreshold = triggeringOnGps
        val isAutomotive =
            ControlEngine.getInstance(context).getRemoteConfig().useCaseType == ProfileType.AUTOMOTIVE
        // Ranges start at zero. Automotive profiles allow the GPS threshold plus 10 m; others use
        // the Wi-Fi threshold for both. Example: GPS 20.0 and Wi-Fi 50.0 give 0..30 for automotive
        // and 0..50 otherwise. toLong truncates, so 49.9 gives 0..49.
        val wifiThreshold = LongRange.of(0L, triggeringOnWifi.toLong())
        val gpsThreshold =
            if (isAutomotive) LongRange.of(0L, (gpsAccuracyThreshold + 10).toLong()) else wifiThreshold

        if (gpsThreshold.contains(filteredLocation.accuracy.toLong())) {
            lastAccurateLocationTime = filteredLocation.time
        }

        // Keeps fixes no more than 20,000 ms older than this one and, unless automotive, no more
        // than 100 m away. Example: a fix 15 s old and 120 m away is dropped for a non-automotive
        // profile but kept for automotive.
        recentLocations = recentLocations.filter {
            ((filteredLocation.time - it.time) > 20000).not() && (isAutomotive || (it.distanceTo(
                filteredLocation
            ) > 100).not())
        }

        // Bit flags selecting the checks: 1 = high accuracy fences along the recent path,
        // 2 = high accuracy fences at the current point, 4 = low accuracy fences only
        var findTriggerCause: Byte = 0
        // A fix within the GPS range selects the path check (1) plus the low flag (4), giving 5.
        if (gpsThreshold.contains(filteredLocation.accuracy.toLong())) {
            findTriggerCause = findTriggerCause.or(0b00000101.toByte())
        }

        // For non-automotive profiles the two ranges are the same, so this branch adds 6 only for
        // automotive fixes worse than the GPS range but within Wi-Fi, when a high accuracy request
        // was made and more than 20,000 ms have passed since the later of that request and the
        // last accurate fix.
        if (findTriggerCause.toInt() == 0) {
            context?.let {
                val lastGps = LocationTracker.getInstance(it).getLastRequestTime(AccuracyLevel.HIGH)
                if (lastGps > 0
                    && ((filteredLocation.time - max(lastGps, lastAccurateLocationTime) > 20000) || isAutomotive.not())
                    && wifiThreshold.contains(filteredLocation.accuracy.toLong())
                ) {
                    findTriggerCause = findTriggerCause.or(0b00000110.toByte())
                }
            }
        }

        // With no other flag set, only the low flag (4) is used; the low accuracy check below runs
        // whatever the flags.
        if (findTriggerCause.toInt() == 0) {
            findTriggerCause =
                findTriggerCause.or(0b00000100.toByte())
        }

        val point = filteredLocation.point

        // High accuracy
        if ((findTriggerCause.toInt() and 0b00000001) > 0) {
            if (recentLocations.isEmpty()) {
                // Without recent locations only the new point itself can be checked
                SessionLog.log("Checking high with point: $point", context, true, true)
                val hitFences = highAccuracyFences.findIntersecting(point, logger)
                // The point check's result replaces the working set, and the low accuracy hits are
                // later added into that same collection.
                hitGeometriesHigh = (hitFences ?: HashSet()) as MutableCollection<Geometry>
            } else {
                val geomCollection =
                    GeometryCollection(metrics)

                // The maximum distance between the new point and the recent points is the radius
                // used to narrow down the high accuracy fences before checking the path lines
                val maxDistance = recentLocations.map { it.distanceTo(filteredLocation) }.maxOrNull()
                // A circle centred on the new point with that radius covers every line from a
                // recent fix, so only fences near it are line-tested. With no distances the radius
                // is 0.0.
                val fencesNear =
                    highAccuracyFences.findIntersecting(Circle(point, maxDistance ?: 0.0), logger)
                if (fencesNear != null) geomCollection.addAll(fencesNear)
                SessionLog.log(
                    "Fences to check for RPA: " + geomCollection.size(),
                    context, true, true
                )
                if (geomCollection.size() > 0) {
                    val lines = recentLocations.map {
                        SessionLog.log(
                            "Checking high with line: " + it.point + " -> " + point,
                            context,
                            true,
                            true
                        )
                        LineString(arrayListOf(it.point, point))
                    }
                    // Hits from every line are merged into the working set, skipping ones already
                    // present.
                    val hitGeoms = lines.flatMap {
                        geomCollection.findIntersecting(it, logger) ?: emptyList()
                    }.filterNot { hitGeometriesHigh.contains(it) }
                    hitGeometriesHigh.addAll(hitGeoms)
                }
            }
            // After the path check, only fixes more than 0 m and less than 5 m from the new one
            // are kept, then the new fix is appended. Example: a fix 3 m away is kept, one 10 m
            // away or at the same spot is dropped.
            recentLocations = recentLocations.filter {
                it.distanceTo(filteredLocation) < 5.0 && it.distanceTo(filteredLocation) > 0.0
            }
            recentLocations =
                recentLocations.filterNot { it.isEarlierAtSamePoint(filteredLocation) } + filteredLocation
        }

        // WiFi - just do a normal check.  No need for AOI
        if ((findTriggerCause.toInt() and 0b00000010) > 0) {
            SessionLog.log("checking wifi", context, true, true)
            val hitFences = highAccuracyFences.findIntersecting(point, logger)
            hitGeometriesHigh = (hitFences ?: HashSet()) as MutableCollection<Geometry>
        }

        // Low accuracy
        SessionLog.log("checking low", context, true, true)
        // The circle's radius is the fix's reported accuracy, so a fix with accuracy 40 checks low
        // accuracy fences within 40 m of the point.
        val circle = Circle(point, filteredLocation.accuracy.toDouble())
        val hitGeometriesLow = lowAccuracyFences.findWithin(circle)
        SessionLog.log(
            "EE evaluateRuleSet(): fTC=$findTriggerCause hitGeometriesHigh=${hitGeometriesHigh.size} hitGeometriesLow=${hitGeometriesLow?.size}",
            context, true, true
        )

        // Merge results together for all rules OK to allow duplicates
        // as list is resorted
        hitGeometriesLow?.let{ hitGeometriesHigh.addAll(it) }

        // SORT FENCES BY DISTANCE
        val sorted = sortFencesByDistance(filteredLocation, hitGeometriesHigh)

        // record the fences for external verification
        collectCrossedFences(sorted)

        // collectCrossedFences must run before triggerGroups, because fence filters evaluated
        // there read crossedFences through FenceSetProvider.
        return collectTriggers(triggerGroups(sorted, true), filteredLocation.time, filteredLocation, processRuleSet)
    }

    /**
     * Removes every zone whose expiry is at or before the given time from both the map and the
     * database. Example: expiry 1000 and time 1000 removes it. Removing while iterating is allowed
     * by ConcurrentHashMap.
     */
    private fun expireZones(time: Long) {
        zoneExpiries.entries
            .forEach {
            if (time >= it.value) {
                zoneExpiries.remove(it.key)
                PointDatabase.getInstance(context).removeMrtZone(it.key)
            }
        }
    }

    /**
     * Disabling a zone makes isZoneActive report it as active, so collectTriggers skips it and
     * isGeometryActive excludes its rules. The stored set is read back by setRules.
     */
    fun setZoneDisabledByApplication(zoneId: String, disabled: Boolean) {
        zoneInfos.firstOrNull { it.zoneId == zoneId }?.let {
            if (disabled) {
                it.disableZone()
            } else {
                it.enableZone()
            }

            // The fence change timestamp is cleared only for a known zone, but the disabled state is
            // persisted even for an unknown id.
            FenceChangeTracker.getInstance(context).clearTimestamp()
        }

        try {
            context?.let {
                if(disabled) {
                    PointDatabase.getInstance(context).storeDisabledZone(zoneId)
                }
                else {
                    PointDatabase.getInstance(context).removeDisabledZone(zoneId)
                }
            }
        } catch (e: PersistenceException) {
            Log.e("BluedotSDK", "setZoneDisableByApplication(): $e")
        }
    }

    /**
     * Rebuilds crossedFences from the hit geometries, adding a rule's fence only when its geometry
     * is the same object as the hit, so a rule with several fences adds just the one that was hit.
     */
    private fun collectCrossedFences(sorted: Collection<Geometry>) {
        val fences = LinkedHashSet<Fence>()
        crossedFences = fences
        for (geometry in sorted) {
            val geometryRules = geometryRules.getRules(geometry)
            for (rule in geometryRules) {
                val fenceFilters = RuleFilterUtils.collectFenceFilters(rule)
                for (filter in fenceFilters) {
                    if (filter is FenceFilter) {
                        // only add the correct fence if there are multiples
                        if (filter.fence.geometry === geometry) {
                            // use a set so that I don't repeatedly add the fence
                            fences.add(filter.fence)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the hits farthest first: distances A 5 and B 20 give B then A. Equal geometries
     * collapse into one map key.
     */
    private fun sortFencesByDistance(
        filteredLocation: FilteredLocation,
        hitGeometries: Collection<Geometry>
    ): LinkedHashSet<Geometry> {
        if (hitGeometries.isEmpty()) {
            return LinkedHashSet()
        }

        // SORT FENCES BY DISTANCE
        return if (hitGeometries.size == 1) {
            LinkedHashSet(hitGeometries)
        } else {
            val map = HashMap<Geometry, Double>()
            for (geometry in hitGeometries) {
                // When no high accuracy fences are indexed every distance is -1.0, so all hits
                // tie.
                val distance = distanceBetween(filteredLocation, geometry)
                map[geometry] = distance
                SessionLog.log(" geometry: $geometry", context, true, true)
                SessionLog.log(" distance: $distance", context, true, true)
            }
            LinkedHashSet(map.toList().sortedByDescending { (_, value) -> value }.toMap().keys)
        }
    }

    /**
     * Distance from the accuracy circle to the nearest high accuracy fence, or -1.0 with none
     * indexed. It also updates lastLocationTime.
     */
    fun getDistanceToNearestFence(locationUpdate: FilteredLocation): Double {
        readyLatch.await()
        lastLocationTime = locationUpdate.time
        if (highAccuracyFences.size() == 0) {
            return -1.0
        }
        val circle = Circle(locationUpdate.point, locationUpdate.accuracy.toDouble())
        val geometry = highAccuracyFences.nearest(circle)
        return metrics.distanceBetweenGeometries(geometry, circle)
    }

    /**
     * Distance from the fix point to a geometry, with the same -1.0 case and lastLocationTime
     * update as getDistanceToNearestFence.
     */
    private fun distanceBetween(filteredLocation: FilteredLocation, geometry: Geometry) : Double {
        readyLatch.await()
        lastLocationTime = filteredLocation.time
        return if (highAccuracyFences.size() == 0) -1.0 else metrics.distanceBetweenGeometries(
            filteredLocation.point,
            geometry
        )
    }

    /**
     * Groups rules whose fence geometry is one of the given geometries by zone id. With
     * processRules the rule's whole filter must pass against the last fix; without it every
     * matching rule is grouped. With no fix yet it returns empty.
     */
    private fun triggerGroups(
        sorted: Collection<Geometry>,
        processRules: Boolean
    ): ArrayList<ZoneRuleSet> {

        if (!::lastLocationUpdate.isInitialized) {
            return ArrayList()
        }

        val groupedRules = HashMap<String, ZoneRuleSet>()
        for (geometry in sorted) {
            val geometryRules = geometryRules.getRules(geometry)
            for (rule in geometryRules) {
                val fenceFilters = RuleFilterUtils.collectFenceFilters(rule)
                for (filter in fenceFilters)
                {
                    if (filter is FenceFilter) {
                        // only add the correct fence if there are multiples
                        if (filter.fence.geometry === geometry) {
                            if (!processRules || rule.filter.evaluate(context, lastLocationUpdate)) {
                                val zoneId = RuleFilterUtils.getZoneId(rule)
                                // Groups are keyed by zone id, so several fences or rules of one
                                // zone merge into one ZoneRuleSet that carries the first fence id.
                                val ruleSet = groupedRules[zoneId] ?: ZoneRuleSet(filter.fence.id)
                                ruleSet.addFilter(filter)
                                ruleSet.addRule(rule)
                                ruleSet.addSpatialObject(filter.spatialObject)
                                groupedRules[zoneId] = ruleSet
                            }
                        }
                    }
                }
            }
        }
        // Groups come out in HashMap order, not in distance order.
        return ArrayList(groupedRules.values)
    }

    /**
     * Fires each zone group not active: collects its rules and actions, resets the first rule's
     * time-of-day filters, registers a check-out fence where needed, sends the event when
     * processRuleSet is set, and stores the zone's expiry. Synchronized so expiries from
     * concurrent calls do not interleave.
     */
    @Synchronized
    private fun collectTriggers(ruleSets: Collection<ZoneRuleSet>, locationTime: Long, location: FilteredLocation, processRuleSet: Boolean):ArrayList<Rule> {
        val triggeredRules = ArrayList<Rule>()

        //Wrap the entire process here so that we can handle unexpected behaviour and not throw for the whole library
        try {
            for (ruleSet in ruleSets) {
                // The first rule stands for the group when checking the zone and reading
                // crossings, check-out and suppression.
                val rule = ruleSet.getRules().first()
                if (isZoneActive(RuleFilterUtils.getZoneId(rule))) {
                    // the zone is still within its re-trigger time or is disabled
                    continue
                }

                // Actions from every rule in the group go into one set, so equal actions are sent
                // once.
                val actions = HashSet<Any>()

                for (rule in ruleSet.getRules()) {
                    SessionLog.log("rule triggered ${rule.name}", context, true, true)
                    triggeredRules.add(rule)
                    actions.addAll(rule.actions)
                }

                // Crossings come from the first rule's filter only.
                val crossedFences = RuleFilterUtils.collectSortedCrossedFences(rule.filter, location, locationTime)

                // reactivate the filters for time of day
                RuleFilterUtils.activateFilters(context, rule.filter)

                // A group whose rules have no actions is still returned as triggered but gets no
                // expiry.
                if (actions.size > 0) {
                    // get the geometry, does it matter which one?
                    val geometry = ruleSet.getFilters().last().spatialObject

                    val isCheckOut = RuleFilterUtils.isCheckOut(rule)
                    var checkOutEvent: Boolean
                    // Only a check-out zone whose fence is not a line is handed to the check-out
                    // engine.
                    if (isCheckOut && geometry is Fence && (geometry.geometry is LineString).not()) {
                        checkoutEngine.addCheckoutFence(ruleSet)
                        checkOutEvent = true
                    } else {
                        checkOutEvent = false
                    }

                    if (processRuleSet) {
                        sendGeoTriggerEvent(
                            actions,
                            geometry,
                            checkOutEvent,
                            location, crossedFences
                        )
                    }

                    // Check-out zones expire a day after locationTime, others after the zone's suppression seconds
                    val expiry =
                        (if (isCheckOut) 86400000L else (1000L * RuleFilterUtils.getSuppressionSeconds(
                            rule
                        )).toLong()) + locationTime
                    addZoneForMrt(RuleFilterUtils.getZoneId(rule), expiry)
                    fenceChangeTracker.clearTimestamp()
                }
            }
        }
        catch (t: Throwable) {
            // Any throw, including one from sendGeoTriggerEvent, stops the loop; the rules
            // collected so far are still returned.
            context.reportCrash(t)
        }

        return triggeredRules
    }

    /**
     * Builds and sends the trigger notification on the IO dispatcher. The action set must hold a
     * ZoneCheckInOutAction, or first throws before the launch, inside collectTriggers' try. With
     * no context nothing is sent.
     */
    private fun sendGeoTriggerEvent(
        actions: Collection<Any>,
        geometry: ISpatialObject,
        checkOutEvent: Boolean,
        filteredLocation: FilteredLocation,
        crossedFences: List<CrossedFence>
    ) {
        // Custom data comes from the first ApplicationNotificationAction found, or is empty.
        val customData =
            actions.filterIsInstance<ApplicationNotificationAction>().firstOrNull()?.customData
                ?: emptyMap()
        val zoneCheckInOutAction =
            actions.filterIsInstance<ZoneCheckInOutAction>().first()

        if (context != null) {
            launch(Dispatchers.IO) {
                // The install id and API key must be UUID strings for UUID.fromString.
                val installId = UUID.fromString(ServiceManagerWorker.obtainInstance(context).getInstallId())
                val sdkPreferences = SdkPreferences.obtain(context)
                val apiKey = sdkPreferences.getApiKey() ?: SdkUtils.broadcastMissingItemError("projectId", context)
                val zoneTriggeredNotification = buildTriggerNotification(
                    zoneCheckInOutAction,
                    customData,
                    geometry,
                    filteredLocation,
                    crossedFences,
                    AppInfo.generate(context),
                    AppState.load(context),
                    installId,
                    UUID.fromString(apiKey)
                )

                SessionLog.log(
                    "SDK_Zone_Triggered,${zoneTriggeredNotification.zoneInfo.name},${zoneTriggeredNotification.zoneInfo.id}",
                    context,
                    true,
                    true
                )

                val url = sdkPreferences.getNotificationUrl() ?: SdkUtils.broadcastMissingItemError("Notification Url", context)
                val geoTriggerNotificationService =
                    ApiClient.createNotificationService(url)

                // From API 26 without a notification set, the event goes through the background notification manager
                if (Build.VERSION.SDK_INT >= 26 && ServiceManagerWorker.obtainInstance(context).getNotification() == null) {
                    val notifierWorkerManager = BackgroundNotificationManager(context)

                    notifierWorkerManager.enqueueNotification(zoneTriggeredNotification)
                } else {
                    // Otherwise the event goes through EventSender with the event store and retry
                    // manager for redelivery.
                    EventSender.send(
                        zoneTriggeredNotification,
                        eventsPersistence,
                        geoTriggerNotificationService,
                        retryManager,
                        ContextLogger(context)
                    )
                }

                // A check-out zone stores a pending event holding the fence entry events and the
                // chain id, for check-out to match later.
                if (checkOutEvent) {
                    val zoneInfo = NotificationZoneInfo(
                        UUID.fromString(zoneCheckInOutAction.zoneId),
                        zoneCheckInOutAction.zoneName,
                        customData
                    )
                    val pendingEvent = PendingEvent.PendingFenceEvent(
                        zoneInfo,
                        zoneTriggeredNotification.triggerChainId,
                        geometry,
                        zoneTriggeredNotification.triggerEvents.map { it as TriggerEvent.FenceEnteredEvent }
                    )
                    // Current pending events are reloaded before the new one is inserted.
                    reloadPendingEvents(eventsPersistence, context)
                    eventsPersistence.insertPendingEvent(pendingEvent)
                }

                // Always send an entry event for every check in
                ServiceManagerWorker.obtainInstance(context).sendZoneEntry(
                    GeoTriggerEvent(
                        NotificationType.ENTRY,
                        zoneTriggeredNotification.appInfo,
                        zoneTriggeredNotification.triggerEvents,
                        installId,
                        UUID.fromString(apiKey),
                        zoneTriggeredNotification.deviceInfo,
                        zoneTriggeredNotification.triggerChainId,
                        zoneTriggeredNotification.zoneInfo
                    )
                )
            }
        }
    }

    /**
     * Passes the pending events to the check-out engine, by default loading on the IO dispatcher.
     */
    private fun reloadPendingEvents(
        eventsPersistence: EventDao,
        context: Context,
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ) {
        checkoutEngine.loadPendingEvents(eventsPersistence, context, dispatcher)
    }

    /**
     * Rebuilds all rule state. It waits for any other holder of the latch, then holds its own
     * until finally, so evaluations and zone checks wait for the new indexes.
     */
    fun setRules(rules: Set<Rule>) {
        readyLatch.await()
        readyLatch = CountDownLatch(1)
        try {

            val zoneIds = arrayListOf<String>()
            // Stored events are deleted asynchronously; the rebuild does not wait for this.
            if (::eventsPersistence.isInitialized) {
                launch(Dispatchers.IO) {
                    eventsPersistence.deleteAllEvents()
                }
            }
            // Must run before this.rules is replaced. It copies crossings from the current rules,
            // or from CrossedFenceStore when no rules are set yet, into savedCrossings so that
            // restoreCrossings can put them on the new filters.
            collectFenceCrossings()

            this.rules = HashSet(rules)

            geometryRules = RuleRegistry()
            highAccuracyFences.clear()
            lowAccuracyFences.clear()

            for (rule in this.rules) {
                // Providers are set before anything evaluates the new filters.
                assignCriterionProviders(rule.filter)

                val fenceFilters = RuleFilterUtils.collectFenceFilters(rule)
                registerRuleGeometries(fenceFilters, rule)

                val zoneId = RuleFilterUtils.getZoneId(rule)
                val zoneDescription = RuleFilterUtils.getZoneDescription(rule)

                // A fence geometry is indexed once per zone id, while geometryRules above
                // records it for every rule.
                if (zoneIds.contains(zoneId).not()) {
                    for (filter in fenceFilters) {
                        when (filter) {
                            is FenceFilter -> {
                                val spatialObject = filter.fence.geometry
                                // A fence with any accuracy other than High or Low is not indexed
                                // but is still logged.
                                if (filter.fence.accuracy == Accuracy.High) {
                                    highAccuracyFences.add(spatialObject)
                                } else if (filter.fence.accuracy == Accuracy.Low) {
                                    lowAccuracyFences.add(spatialObject)
                                }
                                val geoJson = GeoJsonWriter.toGeoJson(
                                    spatialObject,
                                    zoneId,
                                    zoneDescription
                                )
                                SessionLog.log(
                                    "SDK_Fence_Info, \"geometry=$geoJson\"",
                                    context,
                                    false,
                                    true
                                )
                            }
                        }
                    }

                    zoneIds.add(zoneId)
                }
            }

            // Filter out zones that are disabled
            val disabledZones = if (context != null) PointDatabase.getInstance(context).getDisabledZones()
                    else {
                        ArrayList()
                    }

            // One ZoneInfo per distinct zone info; fence details come from the first rule that
            // produces it.
            val infos = ArrayList<ZoneInfo>()
            this.rules.forEach { rule ->
                val action: ZoneCheckInOutAction? = RuleFilterUtils.findZoneCheckInOutAction(rule)
                val customData =
                    rule.actions.filterIsInstance<ApplicationNotificationAction>()
                        .firstOrNull()?.customData ?: emptyMap()

                if (action != null) {
                    val zoneInfo = ZoneInfo(
                        action.zoneId,
                        action.zoneName,
                        action.checkOut,
                        rule.destination,
                        customData = customData
                    )

                    if (infos.contains(zoneInfo).not()) {
                        RuleFilterUtils.collectFenceFilters(rule).forEach { fenceFilter ->
                            if (fenceFilter is FenceFilter) {
                                zoneInfo.addFence(FenceInfoFactory.toFenceInfo(fenceFilter.fence))
                            }
                        }

                        // Zones the application disabled earlier start disabled again.
                        if (disabledZones.contains(action.zoneId)) {
                            zoneInfo.disableZone()
                        }
                        infos.add(zoneInfo)
                    }
                }
            }

            zoneInfos = infos

            // Copies saved crossings onto the new filters by filter id. savedCrossings is cleared
            // right after, so they carry across this one rebuild only.
            this.rules.forEach { rule ->
                restoreCrossings(rule.filter)
            }

            savedCrossings.clear()

            context?.let {
                ServiceManagerWorker.obtainInstance(it).setZones(infos)

                // Restore the stored MRT zones into the expiry map
                val mrtZones = PointDatabase.getInstance(context).getMrtZones()
                // The map is not cleared first, so expiries already held remain alongside the
                // stored ones.
                zoneExpiries.putAll(mrtZones)
            }

            // The check-out engine brings its fences in line with the new rules.
            checkoutEngine.syncFencesWithRules(this.rules)

                SessionLog.log(
                    "SDK_Ruleset_End, rules=${this.rules.size} fencesHigh=${highAccuracyFences.size()} fencesLow=${lowAccuracyFences.size()}",
                    context,
                    true,
                    true
                )
        } finally {
            // Counted down even if the rebuild throws, so waiting evaluations are released.
            readyLatch.countDown()
        }
    }

    // Gathers the fence crossings stored on the current rules, or the persisted ones when no rules are set yet
    private fun collectFenceCrossings() {
        // With no rules yet, each stored crossing becomes a group of one keyed by its stored
        // filter id.
        if (rules.isEmpty()) {
            val storedCrossings = CrossedFenceStore(context).loadAll()
            storedCrossings?.forEach {
                savedCrossings.add(listOf(FenceCrossing(it.key, it.value.crossTime, it.value.location)))
            }
        } else {
            // With rules, every countable crossing filter that has crossings becomes one group,
            // each crossing keyed by keyFor on its child.
            for (rule in rules) {
                val crossingFilters = HashSet<FenceCrossingFilter>()
                RuleFilterUtils.collectCountableFilters(rule.filter, crossingFilters)
                for (crossingFilter in crossingFilters.filter { it.crossedFences.isNotEmpty() }) {
                    val crossings = ArrayList<FenceCrossing>()
                    for (entry in crossingFilter.crossedFences.entries) {
                        crossings.add(
                            FenceCrossing(
                                crossingFilter.keyFor(entry.key),
                                entry.value.crossTime,
                                entry.value.location
                            )
                        )
                    }
                    savedCrossings.add(crossings)
                }
            }
        }
    }

    /**
     * Walks the filter tree and attaches the engine's providers by criterion name.
     * FenceCrossingFilter gets the time provider and its children are visited too; other filter
     * types get none.
     */
    private fun assignCriterionProviders(filter: Filter) {
        when (filter) {
            is CompositeFilter -> {
                for (it in filter.filters) {
                    assignCriterionProviders(it)
                }
            }
            is FenceFilter -> filter.setCriterionProvider("Fences", fenceCriterionProvider)
            is TimeOfDayRangeFilter -> filter.setCriterionProvider("Time", timeCriterionProvider)
            is CalendarDateRangeFilter -> filter.setCriterionProvider("Time", timeCriterionProvider)
            is BearingFilter -> filter.setCriterionProvider("Bearing", bearingCriterionProvider)
            is SpeedFilter -> filter.setCriterionProvider("Speed", speedCriterionProvider)
            is FenceCrossingFilter -> {
                filter.setCriterionProvider("Time", timeCriterionProvider)
                for (it in filter.filters) {
                    assignCriterionProviders(it)
                }
            }
        }
    }

    /**
     * Registers the rule under each fence geometry it names; entries that are not FenceFilter are
     * ignored.
     */
    private fun registerRuleGeometries(fenceFilters: Set<Any>, rule: Rule) {
        fenceFilters.forEach { filter ->
            when (filter) {
                is FenceFilter -> {
                    val spatialObject = filter.fence.geometry
                    geometryRules.addRule(spatialObject, rule)
                }
            }
        }
    }

    /**
     * JvmOverloads lets Java callers pass only onComplete.
     */
    @JvmOverloads
    fun stopEngine(onComplete: () -> Unit, coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) {
        // The latch is released as soon as the teardown coroutine is launched, so it covers only
        // the launch; the steps below run afterwards on coroutineDispatcher.
        readyLatch.await()
        readyLatch = CountDownLatch(1)
        try {
            context?.let {
                SessionManager.serviceActive = false
            }
            launch(coroutineDispatcher) {
                // Waits for the latest evaluation job to finish cancelling before state is
                // cleared.
                ruleJob?.cancelAndJoin()

                context?.let { CrossedFenceStore(context).deleteCountableFilterFiles() }

                backgroundTask?.stop()

                checkoutEngine.reset()

                fenceChangeTracker.resetInstance()

                highAccuracyFences.clear()
                lowAccuracyFences.clear()
                // Clearing the singleton makes the next getInstance build a fresh engine, with its
                // own thread: this one's ends.
                instance = null
                // Shuts down the single-thread executor; after this the engine runs no more
                // location work.
                dispatcher.close()

                // onComplete runs last, once teardown has finished.
                onComplete()
            }
        } finally {
            readyLatch.countDown()
        }
    }

    /**
     * Decides whether a geometry may count. A geometry with no grouped rules, or any geometry
     * before the first fix, is active. Otherwise only the first zone group is checked, and it is
     * inactive when every rule is under an expiry, fails a date or time filter against the last
     * fix, or belongs to a zone not enabled.
     */
    override fun isGeometryActive(geometry: Geometry): Boolean {
        val shouldCheckDateTimeFilters = ::lastLocationUpdate.isInitialized
        val zoneTriggers = triggerGroups(arrayListOf(geometry), false)
        if (zoneTriggers.size > 0) {
            val rules = zoneTriggers[0].getRules().toMutableList()
            rules.removeAll { rule ->
                val isZoneExpired = zoneExpiries.containsKey(RuleFilterUtils.getZoneId(rule))
                val isExcluded = if (isZoneExpired.not() && shouldCheckDateTimeFilters) {
                    RuleFilterUtils.collectDateTimeFilters(rule).any { !(it as Filter).evaluate(context, lastLocationUpdate) }
                } else {
                    isZoneExpired
                }
                isExcluded || isZoneEnabled(RuleFilterUtils.getZoneId(rule)).not()
            }
            if (rules.size <= 0) {
                return false
            }
        }
        return true
    }

    /**
     * Walks composite filters and restores saved crossings into every crossing filter found.
     */
    private fun restoreCrossings(filter: Filter) {
        when (filter) {
            is FenceCrossingFilter -> restoreCrossingFilter(filter)
            is CompositeFilter -> {
                filter.filters.forEach {
                    restoreCrossings(it)
                }
            }
        }
    }

    /**
     * For each child, every saved group whose first matching crossing has the child's key is
     * recorded on the filter and persisted, so a key in several groups is recorded more than once.
     * Sequence filters also mark the child crossed.
     */
    private fun restoreCrossingFilter(filter: FenceCrossingFilter) {
        for (child in filter.filters) {
            val filterId = filter.keyFor(child)
            val crossedFenceStore = CrossedFenceStore(context)
            for (group in savedCrossings) {
                val crossing = group.firstOrNull { it.getFilterId() == filterId }
                if (crossing != null) {
                    filter.recordCrossing(context, crossedFenceStore, child, crossing.getLocationDetails(), crossing.getCrossTime())
                    if (filter is SequenceFilter) {
                        filter.markCrossed(child)
                    }
                }
            }
        }
    }

    /**
     * Holds one crossing: the filter key, when it was crossed and where.
     */
    class FenceCrossing(
        private val filterId: String,
        private val crossTime: Instant,
        private val locationDetails: LocationDetails
    ) {
        fun getCrossTime(): Instant = this.crossTime
        fun getFilterId(): String = this.filterId
        fun getLocationDetails(): LocationDetails = this.locationDetails
    }

    //
    // Criterion providers
    //
    inner class FenceSetProvider : CriterionProvider {
        /**
         * Returns a copy, so a filter holds a stable set even when collectCrossedFences replaces
         * the field.
         */
        override fun getValue(): Set<Fence> {
            return crossedFences.toSet()
        }
    }

    inner class TimeCriterionProvider : CriterionProvider {
        override fun getValue(): Date {
            // Before any fix this is epoch zero.
            return Date(this@GeofenceEngine.lastLocationTime)
        }
    }

    inner class BearingCriterionProvider : CriterionProvider {
        override fun getValue(): Double {
            // With no fix yet the bearing is 0.0.
            return this@GeofenceEngine.getLastLocationOrNull()?.bearing?.toDouble() ?: 0.0
        }
    }

    inner class SpeedCriterionProvider: CriterionProvider {
        override fun getValue(): Double {
            // Reads gpsSpeed, not the speed field used in notifications; with no fix it is 0.0.
            return this@GeofenceEngine.getLastLocationOrNull()?.gpsSpeed?.toDouble() ?: 0.0
        }
    }

    companion object {

        /**
         * Volatile so the double-checked read below sees a fully built engine.
         */
        @Volatile
        private var instance: GeofenceEngine? = null

        /**
         * The context is used only when the engine is created; later calls return the existing
         * engine whatever context they pass, until stopEngine clears it.
         */
        @JvmStatic
        fun getInstance(context: Context?): GeofenceEngine {
            return instance ?: synchronized(this) {
                instance ?: GeofenceEngine(context).also {
                    instance = it
                }
            }
        }
    }
}
