/*
 * Runs an Android location SDK's lifecycle from one process-wide object: it authenticates a
 * project and fetches remote config, starts and stops geo triggering and tempo tracking, resets
 * the SDK, and broadcasts results to the host app. obtainInstance creates the object once with the
 * application context, and construction registers a local receiver for service start, stop and
 * error events. The start, stop and reset methods first check isInitialized, so initialize must
 * finish caching the remote config before they do anything. Outgoing events pass through
 * broadcastIntent, which delivers each one both locally and explicitly to the app's own manifest
 * receivers.
 */
package au.com.melmeren.point.net.engine

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import au.com.melmeren.model.RemoteConfig
import au.com.melmeren.point.BDAuthenticationError
import au.com.melmeren.point.BDGeoTriggerError
import au.com.melmeren.point.BDTempoError
import au.com.melmeren.point.CustomEventMetaDataSetError
import au.com.melmeren.point.LocationPermissionNotGrantedError
import au.com.melmeren.point.LocationServiceNotEnabledError
import au.com.melmeren.point.Procedure
import au.com.melmeren.point.SdkUtils
import au.com.melmeren.point.TempoInvalidDestinationIdError
import au.com.melmeren.point.api.ApiClient
import au.com.melmeren.point.api.NotificationService
import au.com.melmeren.point.net.engine.event.GeoTriggerEvent
import au.com.melmeren.point.net.engine.event.TempoTrackingUpdate
import au.com.melmeren.point.net.engine.event.TriggerEvent
import com.jakewharton.threetenabp.AndroidThreeTen
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from obtainInstance. When the context is null
 * the init block does nothing and _context stays null, and most methods then dereference it with
 * !!, so the first obtainInstance call needs a real context.
 */
class ServiceManagerWorker private constructor(context: Context?) {
    /**
     * Holds the list last passed to setZones. setZoneDisabled acts only while this list is
     * non-empty, and shutdown replaces it with an empty list.
     */
    private var zones: ArrayList<ZoneInfo> = ArrayList()
    /**
     * Starts true and is assigned only by setBackgroundMode, whose only caller passes this same
     * field back in, so within this class it stays true. It is also copied into the service intent
     * as the background_mode extra.
     */
    private var backgroundMode = true
    internal var _context: Context? = null
    /**
     * This is the boot receiver component whose enabled state setBackgroundMode and shutdown
     * switch.
     */
    private var bootComponent: ComponentName? = null
    private var serviceEventReceiver: BroadcastReceiver? = null
    private var idleStatusReceiver: BroadcastReceiver? = null
    private var pendingState = -1

    /**
     * Two separate ids let updateForegroundNotification re-post under the geo id while the session
     * is active and under the tempo id otherwise.
     */
    private var geoNotificationId = PointServiceConstants.DEFAULT_FG_NOTIFICATION_ID
    private var tempoNotificationId = PointServiceConstants.DEFAULT_FG_NOTIFICATION_ID
    private var notification: Notification? = null
    private var foregroundEnabled = false
    /**
     * A non-null value is what isTempoRunning reports as running. startTempo creates it once and
     * reuses it afterwards, and stopTempo does not clear it.
     */
    private var tempoManager: TempoManager? = null
    /**
     * This is set only while a geo stop is in progress. shutdown answers it with success, and
     * onResetFinished clears it.
     */
    private var geoStatusListener: GeoTriggeringStatusListener? = null
    /**
     * Holds the authentication that is still in flight. initialize cancels the previous one, and
     * each of the three outcomes sets it back to null.
     */
    private var initializer: SdkAuthenticator? = null

    /**
     * Holds at most 20 entries, because setCustomEventMetaData rejects larger maps.
     */
    private var customEventMetaData: Map<String, String>? = null

    /**
     * The application context is stored first because ComponentName, registerServiceReceiver and
     * SdkLifecycleObserver all read _context. The current default uncaught exception handler is
     * handed to installHandler.
     */
    init {
        if (context != null) {
            this._context = context.applicationContext
            this.bootComponent = ComponentName(this._context!!, BluedotBootReceiver::class.java)
            AndroidThreeTen.init(context)
            this.registerServiceReceiver()
            SdkLifecycleObserver(this._context!!)
            context.installHandler(Thread.getDefaultUncaughtExceptionHandler())
        }
    }

    fun getGeoNotificationId(): Int {
        return this.geoNotificationId
    }

    /**
     * Returns the id stored in the database. On the first call it falls back to the current
     * session id and persists it, so later calls return that same value.
     */
    fun getInstallId(): String {
        val pointDb = PointDatabase.getInstance(this._context)
        var bdId = pointDb.bluedotId

        if (bdId == null) {
            bdId = SessionIdHolder.sessionId
            pointDb.storeBluedotId(bdId)
        }

        return bdId
    }

    /**
     * Returns errors synchronously. On success it returns null right after launching stopTracking
     * on an IO coroutine, so tracking may still be running when the caller gets null.
     */
    fun stopTempo(reason: TriggerEvent.TempoStopEvent.StopReason?): BDError? {
        if (!this.isInitialized()) {
            return BDAuthenticationError("Bluedot Service is not initialized")
        } else if (this.tempoManager == null) {
            return BDTempoError("Error while stopping Tempo, it is not running")
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                tempoManager!!.stopTracking(reason!!)
            }
            return null
        }
    }

    fun getCustomEventMetaData(): Map<String, String>? {
        return this.customEventMetaData
    }

    fun getNotification(): Notification? {
        return notification
    }

    fun setGeoNotificationId(notificationId: Int) {
        geoNotificationId = notificationId
    }

    /**
     * notificationId is stored before any check, so even a rejected call changes
     * geoNotificationId. The checks run in order: initialization, whether the service is already
     * running, then location permission.
     */
    fun startGeoTriggering(notificationId: Int,
                           notification: Notification?,
                           foregroundEnabled: Boolean,
                           geoTriggeringStatusListener: GeoTriggeringStatusListener) {

        geoNotificationId = notificationId
        if (!this.isInitialized()) {
            geoTriggeringStatusListener.onGeoTriggeringResult(BDGeoTriggerError("Bluedot service not initialized"))
            return
        }

        val isServiceRunning = GeoTriggeringService.isRunning(this._context!!)
        if (isServiceRunning) {
            geoTriggeringStatusListener.onGeoTriggeringResult(BDGeoTriggerError("GeoTriggering already running"))
            return
        }

        // Only RESTRICTED and DENIED stop the start. Every other permission status falls through
        // to the launch below.
        when (SdkUtils.getLocationPermissionStatus(_context!!)) {
            LocationPermission.RESTRICTED -> {
                geoTriggeringStatusListener.onGeoTriggeringResult(LocationServiceNotEnabledError(false))
                return
            }
            LocationPermission.DENIED -> {
                geoTriggeringStatusListener.onGeoTriggeringResult(LocationPermissionNotGrantedError())
                return
            }
            else -> Unit
        }

        // Passes the stored mode back in, which enables the boot receiver on every start.
        setBackgroundMode(backgroundMode)
        setNotification(notification, foregroundEnabled)

        // On Android 8 and later without a notification, a periodic WorkManager job does the work
        // in place of a service. With a notification it runs as a foreground service, and below
        // Android 8 it runs as a plain started service.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                when {
                    notification == null -> {
                        // periodic work request
                        schedulePeriodicGeoWork()
                    }
                    else -> {
                        serviceIntent = Intent(_context, BlueDotPointService::class.java)
                        serviceIntent!!.putExtra("background_mode", backgroundMode)
                        try {
                            // The platform can refuse to start a foreground service while the app
                            // is in the background. The exception is caught and reported only
                            // through the service error broadcast.
                            ContextCompat.startForegroundService(this._context!!, serviceIntent!!)
                        } catch (e: Exception) {
                            val error = BDGeoTriggerError("GeoTriggering Foreground Service cannot be started from background",
                                    true)
                            sendServiceError(error)
                        }
                    }
                }
            }
            else -> {
                // < Android 8 / O
                serviceIntent = Intent(_context, BlueDotPointService::class.java)
                serviceIntent!!.putExtra("background_mode", backgroundMode)
                try {
                    this._context!!.startService(serviceIntent)
                } catch (e: Exception) {
                    val error = BDGeoTriggerError("GeoTriggering background service is not allowed to run by OS", true)
                    sendServiceError(error)
                }
            }
        }

        // The listener receives null here even when a start attempt above threw, because those
        // failures are reported through the service error broadcast.
        geoTriggeringStatusListener.onGeoTriggeringResult(null)
        sendTriggerEvent(TriggerEvent.Type.GEO_TRIGGER_START, null)
    }

    fun setNotification(notification: Notification?, foregroundEnabled: Boolean) {
        this.notification = notification
        this.foregroundEnabled = foregroundEnabled
    }

    /**
     * Delivers each event twice: once to receivers registered with LocalBroadcastManager, and then
     * as an explicit copy to every manifest receiver that matches the intent. Android 8 and later
     * do not deliver implicit broadcasts to most manifest receivers, which is why the explicit
     * copies are sent. Matches whose package differs from this app's are skipped.
     */
    private fun broadcastIntent(intent: Intent) {
        LocalBroadcastManager.getInstance(_context!!).sendBroadcast(intent)
        val packageManager = _context!!.packageManager
        // also deliver explicitly to this app's own manifest-registered receivers
        val matches = packageManager.queryBroadcastReceivers(intent, 0)
        val currentPackageName = _context!!.packageName
        for (ri in matches) {
            if (currentPackageName == ri.activityInfo.packageName) {
                val targetedIntent = Intent(intent)
                targetedIntent.component = ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name)
                _context!!.sendBroadcast(targetedIntent)
            }
        }
    }

    private fun logError(error: BDError) {
        // For a reason "timeout" with isFatal false, this produces "Error: timeout,isFatal:
        // false", with no space after the comma.
        val message = "Error: ${error.reason}," + "isFatal: ${error.isFatal}"
        SessionLog.log(message, _context, true, true)
    }

    /**
     * Service and tempo errors follow the same path of log then broadcast, and differ only in the
     * intent action and the extra key.
     */
    private fun sendServiceError(error: BDError) {
        logError(error)
        val intent = Intent("io.bluedot.point.SERVICE")
        intent.putExtra("serviceError", error)
        broadcastIntent(intent)
    }

    private fun sendTempoError(error: BDError) {
        logError(error)
        val intent = Intent("io.bluedot.point.TEMPO")
        intent.putExtra("tempoError", error)
        broadcastIntent(intent)
    }

    /**
     * The listener is answered right away only on failure. On success it is stored in
     * geoStatusListener and answered later by shutdown.
     */
    fun stopGeoTriggering(geoTriggeringStatusListener: GeoTriggeringStatusListener) {
        if (!this.isInitialized()) {
            geoTriggeringStatusListener.onGeoTriggeringResult(BDAuthenticationError("Bluedot service is not initialized"))
            return
        }

        if (GeoTriggeringService.isRunning(this._context!!)) {
            sendTriggerEvent(TriggerEvent.Type.GEO_TRIGGER_STOP, null)
            geoStatusListener = geoTriggeringStatusListener
            // Mirrors the start branch, using the notification stored at start. The work-based
            // mode is stopped by replacing its unique job, and the service mode is stopped by
            // sending a STOP action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification == null) {
                scheduleStopGeoWork()
            } else {
                // serviceIntent lives in the companion object and can be null when geo triggering
                // started in an earlier process, so a fresh intent is built here.
                if (serviceIntent == null) {
                    val appCtx: Context = _context!!.applicationContext
                    serviceIntent = Intent(appCtx, BlueDotPointService::class.java)
                }
                BlueDotPointService.setBackgroundMode(false)
                serviceIntent!!.action = "STOP"
                _context!!.startService(serviceIntent)
            }
        } else {
            geoTriggeringStatusListener.onGeoTriggeringResult(BDGeoTriggerError("Geo trigger is not running"))
        }
    }

    /**
     * Cancels the global config job, stops tempo and clears the metadata before deciding how to
     * finish. If geo triggering is idle, the reset completes at once. Otherwise it finishes in
     * onResetFinished after the stop.
     */
    fun resetSdk(receiver: ResetResultReceiver) {
        if (!this.isInitialized()) {
            receiver.onResetFinished(BDAuthenticationError("Bluedot Service is not initialized"))
            return
        }
        SessionLog.log("Reset initiated, Preparing for sdkReset", _context, true, true)
        WorkManager.getInstance(_context!!).cancelUniqueWork("GLOBAL_CONFIG_WORK")

        if (this.tempoManager != null) {
            stopTempo(TriggerEvent.TempoStopEvent.StopReason.SDK_LOGOUT)
        }
        this.customEventMetaData = null

        val isServiceRunning = GeoTriggeringService.isRunning(this._context!!)
        if (!isServiceRunning) {
            // The SDK_RESET event is passed a Procedure that closes the session log.
            sendTriggerEvent(TriggerEvent.Type.SDK_RESET, Procedure { SessionLog.closeLog() })
            ResetLauncher().reset(this._context!!, receiver)
            ViewStateRegistry.unregisterObserver()
            return
        }
        // stop geo triggering first and finish the reset once it has stopped
        stopGeoTriggering(GeoTriggeringStatusListener { onResetFinished(this, receiver, it) })
    }

    /**
     * Zone entries and exits share one action and are told apart by the extra key, zoneEntry or
     * zoneExit.
     */
    fun sendZoneEntry(zoneEntry: GeoTriggerEvent?) {
        val zoneEntryIntent = Intent("io.bluedot.point.GEOTRIGGER")
        zoneEntryIntent.putExtra("zoneEntry", zoneEntry)
        broadcastIntent(zoneEntryIntent)
    }


    fun sendZoneExit(zoneExit: GeoTriggerEvent?) {
        val zoneExitIntent = Intent("io.bluedot.point.GEOTRIGGER")
        zoneExitIntent.putExtra("zoneExit", zoneExit)
        broadcastIntent(zoneExitIntent)
    }

    /**
     * Uses the same action as tempo errors, with the update stored under the tempoTracking key.
     */
    fun sendTempoTracking(tempoTrackingUpdate: TempoTrackingUpdate) {
        val tempoTrackingIntent = Intent("io.bluedot.point.TEMPO")
        tempoTrackingIntent.putExtra("tempoTracking", tempoTrackingUpdate)
        broadcastIntent(tempoTrackingIntent)
    }

    /**
     * Preferences are read on the calling thread. A missing notification URL broadcasts a
     * missing-item error and sends no event. The install id lookup and the UUID parsing of the API
     * key run on the IO coroutine.
     */
    fun sendTriggerEvent(type: TriggerEvent.Type, procedure: Procedure?) {
        val sdkPreferences = SdkPreferences.obtain(_context!!)
        val projectId = sdkPreferences.getApiKey()
        val notificationUrl = sdkPreferences.getNotificationUrl()
        if (notificationUrl == null) {
            SdkUtils.broadcastMissingItemError("notificationUrl", _context!!)
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val context = _context!!
            val installId = this@ServiceManagerWorker.getInstallId()
            val uuid = UUID.fromString(projectId)
            context.notifyLifecycle(type, installId, uuid, notificationUrl, procedure)
        }
    }

    internal fun setTempoManager(tempoManager: TempoManager?) {
        this.tempoManager = tempoManager
    }

    /**
     * The checks run in order: initialization, location permission, then a non-empty
     * destinationId. The service starts before the TempoManager exists, and tracking begins only
     * at the final startTracking call.
     */
    fun startTempo(destinationId: String, notificationId: Int, foregroundNotification: Notification, tempoStatusListener: TempoServiceStatusListener) {
        if (!this.isInitialized()) {
            tempoStatusListener.onTempoResult(BDAuthenticationError("Bluedot Service is not initialized"))
            return
        }

        when (SdkUtils.getLocationPermissionStatus(_context!!)) {
            LocationPermission.RESTRICTED -> {
                tempoStatusListener.onTempoResult(LocationServiceNotEnabledError(false))
                return
            }
            LocationPermission.DENIED -> {
                tempoStatusListener.onTempoResult(LocationPermissionNotGrantedError())
                return
            }
            else -> Unit
        }

        if (destinationId.isEmpty()) {
            tempoStatusListener.onTempoResult(TempoInvalidDestinationIdError())
            return
        }
        val intent = Intent(_context, TempoTrackingService::class.java)
        intent.putExtra("Notification", foregroundNotification)
        tempoNotificationId = notificationId

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ContextCompat.startForegroundService(this._context!!, intent)
            } catch (e: Exception) {
                val error = BDTempoError("Tempo service cannot be started from background")
                sendServiceError(error)
            }
        } else {
            try {
                this._context!!.startService(intent)
            } catch (e: Exception) {
                val error = BDTempoError("Tempo background service is not allowed to run by OS")
                sendServiceError(error)
            }
        }

        // The manager is built only once. The update interval and timeout read from the cached
        // config are therefore fixed by the first successful startTempo until setTempoManager
        // replaces the manager.
        if (tempoManager == null) {
            val locationTracker = FusedLocationTracker(_context!!)
            val preferences = SdkPreferences.obtain(_context!!)
            val notificationService: NotificationService
            val baseNotificationUrl = preferences.getNotificationUrl()
            val projectId = preferences.getApiKey()
            if (projectId == null) {
                SdkUtils.broadcastMissingItemError("projectId", _context!!)
                return
            }
            if (baseNotificationUrl == null) {
                SdkUtils.broadcastMissingItemError("Notification Url", _context!!)
                return
            }
            notificationService = ApiClient.createNotificationService(baseNotificationUrl)
            val installRef = UUID.fromString(this.getInstallId())
            val contextLogger = ContextLogger(_context!!)
            val infoProvider = EngineInfoProvider(_context!!)
            val errorListener = object : ErrorListener {
                override fun onError(error: BDError) {
                    sendTempoError(error)
                }
            }
            // Both tempo values are in seconds, so for example an update interval of 30 in the
            // config gives 30L here. isInitialized at the top of this method required a cached
            // config.
            val config: RemoteConfig = RemoteConfigCache.load(this._context!!)!!
            val updateIntervalSeconds = config.tempo.tempoUpdateInterval.toLong()
            val timeoutPeriodSeconds = config.tempo.tempoTimeoutPeriod.toLong()
            tempoManager = TempoManager(
                    locationTracker,
                    installRef,
                    projectId,
                    infoProvider,
                    notificationService,
                    contextLogger,
                    errorListener,
                    updateIntervalSeconds,
                    timeoutPeriodSeconds
            )
        }
        // startTracking reports its result through tempoStatusListener, both for a new manager and
        // for a reused one.
        tempoManager!!.startTracking(destinationId, tempoStatusListener)
    }

    /**
     * Cancelling the previous authenticator means only the latest call's listener should receive a
     * result. The key is stored before authentication, and the config and notification URLs are
     * read from preferences only after it succeeds.
     */
    fun initialize(projectId: String, initializationResultListener: InitializationResultListener) {
        initializer?.cancel()
        val preferences = SdkPreferences.obtain(_context!!)
        preferences.setApiKey(projectId)
        val authListener: AuthenticationListener = object : AuthenticationListener {
            override fun onAuthenticated() {
                initializer = null
                val remoteConfigUrl = preferences.getRemoteConfigUrl()
                val notificationUrl = preferences.getNotificationUrl()
                val storedProjectId = preferences.getApiKey()
                if (remoteConfigUrl == null) {
                    val error = BDAuthenticationError("Config URL is empty")
                    initializationResultListener.onInitializationFinished(error)
                    return
                }
                if (notificationUrl == null) {
                    val error = BDAuthenticationError("Notification URL is empty")
                    initializationResultListener.onInitializationFinished(error)
                    return
                }
                val uuid = UUID.fromString(storedProjectId)
                // Initialization reports completion through RemoteConfigCallback after the config
                // fetch, not at this point.
                fetchRemoteConfigAsync(remoteConfigUrl, uuid, RemoteConfigCallback(initializationResultListener, this@ServiceManagerWorker))
            }

            override fun onAuthenticationFailed(error: BDAuthenticationError) {
                initializer = null
                initializationResultListener.onInitializationFinished(error)
            }

            override fun onInvalidProjectId(error: BDAuthenticationError) {
                initializer = null
                initializationResultListener.onInitializationFinished(error)
            }
        }
        initializer = SdkAuthenticator()
        initializer!!.authenticate(projectId, authListener, _context!!)
    }

    /**
     * Does nothing unless a session is active and zones have been received. In that case the call
     * is neither applied nor stored.
     */
    fun setZoneDisabled(id: String?, disabled: Boolean) {
        val featureEnabled = SessionManager.serviceActive
        if (featureEnabled && zones.size > 0) {
            val geofenceEngine = GeofenceEngine.getInstance(_context)
            geofenceEngine.setZoneDisabledByApplication(id!!, disabled)
        }
    }

    /**
     * The broadcast only signals that zones changed, since its zoneInfo extra holds a fixed marker
     * string. Receivers read the actual list through getZones.
     */
    fun setZones(zones: ArrayList<ZoneInfo>) {
        this.zones = zones
        val zoneListIntent = Intent("io.bluedot.point.GEOTRIGGER")
        zoneListIntent.putExtra("zoneInfo", "zoneInfo")
        broadcastIntent(zoneListIntent)
    }

    fun setCustomEventMetaData(customEventMetaData: Map<String, String>) {
        // A map of 21 entries broadcasts CustomEventMetaDataSetError and keeps the previous
        // metadata, while 20 entries are accepted.
        if (customEventMetaData.count() > 20) {
            val error = CustomEventMetaDataSetError()
            sendServiceError(error)
        } else {
            this.customEventMetaData = customEventMetaData
        }
    }

    /**
     * Enabling the boot receiver lets the app react to device boot. DONT_KILL_APP keeps the
     * process alive when the setting changes.
     */
    private fun setBackgroundMode(background: Boolean) {
        this.backgroundMode = background
        val setting = if (background) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        val packageManager = _context!!.packageManager
        packageManager.setComponentEnabledSetting(bootComponent!!, setting, PackageManager.DONT_KILL_APP)
    }

    /**
     * Reads the database directly, so it answers even when the zones list is empty.
     */
    fun isZoneDisabled(id: String?): Boolean {
        return PointDatabase.getInstance(_context).isZoneDisabled(id)
    }

    /**
     * Registered once, when the service reports a successful start, to watch Doze mode changes.
     * The null check prevents a double registration.
     */
    private fun registerIdleStatusReceiver() {
        if (idleStatusReceiver == null) {
            idleStatusReceiver = IdleStatusReceiver()
            val filter = IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            _context!!.registerReceiver(idleStatusReceiver, filter)
        }
    }

    private fun unregisterIdleReceiver() {
        if (_context == null || idleStatusReceiver == null) {
            return
        }
        // If unregistering throws, the field stays set and the error is only logged.
        try {
            _context!!.unregisterReceiver(idleStatusReceiver)
            idleStatusReceiver = null
        } catch (e: Exception) {
            SessionLog.log("Error unregistering idleStatusReceiver: ${e.message}", _context, true, true)
        }
    }

    /**
     * Handles the three actions registered in registerServiceReceiver. An authentication error
     * triggers a full resetSdk, and onSdkResetError logs its outcome.
     */
    private fun handleServiceEvent(intent: Intent) {
        val action = intent.action
        when (action) {
            "bluedot_point_service_started_successful" -> {
                registerIdleStatusReceiver()
            }
            "bluedot_point_service_error" -> {
                val error = intent.getParcelableExtra<BDError>("bluedot_error")
                if (error != null) {
                    sendServiceError(error)
                }

                if (error is BDAuthenticationError) {
                    val msg = "Resetting SDK due to ${error.reason}"
                    SessionLog.log(msg, _context, true, true)
                    resetSdk(ResetResultReceiver { onSdkResetError(this, it) })
                }
            }
            "bluedot_point_service_stopped" -> {
                unregisterIdleReceiver()
            }
        }
    }

    private fun registerServiceReceiver() {
        if (this.serviceEventReceiver == null) {
            val filter = IntentFilter()
            filter.addAction("bluedot_point_service_stopped")
            filter.addAction("bluedot_point_service_started_successful")
            filter.addAction("bluedot_point_service_error")
            this.serviceEventReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Locking on the receiver object means only one service event is handled at a
                    // time.
                    synchronized(serviceEventReceiver!!) {
                        handleServiceEvent(intent)
                    }
                }

            }
            LocalBroadcastManager.getInstance(_context!!).registerReceiver(this.serviceEventReceiver!!, filter)
        }
    }

    private fun schedulePeriodicGeoWork() {
        // Fifteen minutes is WorkManager's minimum repeat interval. KEEP means a repeated start
        // leaves an existing schedule in place.
        val geoRequest = PeriodicWorkRequest.Builder(GeoTriggeringWorker::class.java, 15L, TimeUnit.MINUTES).build()
        WorkManager.getInstance(this._context!!).enqueueUniquePeriodicWork("GEOTRIGGERING_WORK",
                ExistingPeriodicWorkPolicy.KEEP, geoRequest)
    }

    /**
     * Shares the periodic job's unique name. REPLACE cancels that job and runs one
     * GeoTriggeringWorker pass with the stopGeoTriggering flag set.
     */
    private fun scheduleStopGeoWork() {
        val data = Data.Builder().putBoolean("stopGeoTriggering", true).build()
        val geoRequest = OneTimeWorkRequest.Builder(GeoTriggeringWorker::class.java)
                .setInputData(data).build()
        WorkManager.getInstance(this._context!!).enqueueUniqueWork("GEOTRIGGERING_WORK",
                ExistingWorkPolicy.REPLACE, geoRequest)
    }

    fun getTempoNotificationId(): Int {
        return tempoNotificationId
    }

    fun getZones(): ArrayList<ZoneInfo> {
        return zones
    }

    /**
     * Initialization is judged only by whether a cached remote config loads, not by any field of
     * this object.
     */
    fun isInitialized(): Boolean {
        val remoteConfig = RemoteConfigCache.load(this._context!!)
        return remoteConfig != null
    }

    /**
     * futuresTask.get() blocks the calling thread until WorkManager answers.
     */
    fun isGeoTriggeringEnqueued(): Boolean {
        val futuresTask = WorkManager.getInstance(this._context!!).getWorkInfosForUniqueWork("GEOTRIGGERING_WORK")
        val enqueuedWork = futuresTask.get()!!.filter {
            it.state == WorkInfo.State.ENQUEUED
        }
        // This filter keeps every item and exists only to log each job's repeat interval.
        val loggedWork = enqueuedWork.filter {
            val logInfo = "enqueue interval ${it.periodicityInfo?.repeatIntervalMillis}"
            SessionLog.log(logInfo, this._context, true, true)
            true
        }

        val isEnqueued = loggedWork.isNotEmpty()
        val isSessionOn = SessionManager.serviceActive
        // When the job is queued but no session is active, the session is resumed and
        // foregroundRequested is set.
        if (isEnqueued && !isSessionOn) {
            SessionManager.getInstance(this._context!!.applicationContext).resumeSession()
            SessionManager.foregroundRequested = true
        }

        return isEnqueued
    }

    fun isForeground(): Boolean {
        return foregroundEnabled
    }

    /**
     * Within this class only setTempoManager clears the manager, so this stays true after
     * stopTempo.
     */
    fun isTempoRunning(): Boolean {
        return tempoManager != null
    }

    /**
     * A pending stop listener is answered with success on the main thread but is not cleared
     * here.
     */
    fun shutdown() {
        // Disabling the boot receiver stops it from running after the next boot.
        _context?.packageManager?.setComponentEnabledSetting(bootComponent!!,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        instance?.zones = ArrayList()
        if (geoStatusListener != null) {
            // Posts to the main looper, so the listener runs on the main thread whichever thread
            // calls shutdown.
            Handler(Looper.getMainLooper()).post {
                geoStatusListener!!.onGeoTriggeringResult(null)
            }
        }
    }

    /**
     * Acts only below Android 8, and only when a notification was set with foreground enabled and
     * tempo or geo is active. For example, with both active the geo id is used.
     */
    fun updateForegroundNotification() {
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> {
                if (this.notification != null && this.foregroundEnabled) {
                    if (isTempoRunning() || SessionManager.serviceActive) {
                        // < Android 8 / Oreo
                        val manager = _context!!.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        val notificationId = if (SessionManager.serviceActive) geoNotificationId else tempoNotificationId
                        manager.notify(notificationId, notification)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Shared across the companion, so stopGeoTriggering reuses the intent built at start.
         */
        private var serviceIntent: Intent? = null
        private var instance: ServiceManagerWorker? = null

        /**
         * Finishes a reset once geo triggering has stopped.
         */
        @JvmStatic
        fun onResetFinished(worker: ServiceManagerWorker, receiver: ResetResultReceiver, error: BDError?) {
            // Runs the same steps as the idle branch of resetSdk, and also clears the stored stop
            // listener.
            worker.sendTriggerEvent(TriggerEvent.Type.SDK_RESET, Procedure { SessionLog.closeLog() })
            ResetLauncher().reset(worker._context!!, receiver)
            worker.geoStatusListener = null
            ViewStateRegistry.unregisterObserver()
        }

        /**
         * Logs the outcome of the reset that an authentication error started.
         */
        @JvmStatic
        fun onSdkResetError(worker: ServiceManagerWorker, resetError: BDError?) {
            // A null resetError means the reset succeeded.
            val resetErrorString = if (resetError != null) "Error during error reset ${resetError.reason}"
            else "Successfully reset due to error"
            SessionLog.log(resetErrorString, worker._context, true, true)
        }

        @JvmStatic
        fun obtainInstance(context: Context?): ServiceManagerWorker {
            // The context passed on later calls is ignored once the instance exists.
            if (instance == null) {
                instance = ServiceManagerWorker(context)
            }
            return instance!!
        }
    }
}
