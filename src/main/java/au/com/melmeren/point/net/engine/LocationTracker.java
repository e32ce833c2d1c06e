/*
 * Runs a singleton that requests fused location updates in one of several modes, gates each
 * incoming fix by the accuracy the current mode accepts, forwards it to the engine's listeners,
 * and then picks the next request mode from speed, profile and distance to the next POI. Fixes
 * enter through handleLocation, pass dispatchLocation's per-mode check and reach onNewLocation,
 * which may switch modes or schedule a delayed resume. Every start method first calls resetState,
 * which stops tracking, motion detection and the timers, then starts a new request and re-arms the
 * timers it needs. Motion events, starvation checks and scheduled resumes call back in through
 * checkMotion, onMotionDetected and resumeLocationUpdates, which share requestState,
 * locationTimes, resumeScheduled and starvationTimeout.
 */
package au.com.melmeren.point.net.engine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.model.ProfileType;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.Procedure;
import au.com.melmeren.point.SdkUtils;
import au.com.melmeren.point.background.AbstractLocationTracker;
import au.com.melmeren.point.background.CallbackLocationRequester;
import au.com.melmeren.point.background.LocationTrackerListener;
import au.com.melmeren.point.background.LocationUpdateCallback;
import au.com.melmeren.point.background.PendingIntentLocationRequester;
import au.com.melmeren.point.background.PointScheduler;
import au.com.melmeren.point.net.engine.lufilter.AccuracyStatus;
import au.com.melmeren.point.net.engine.lufilter.BounceLocationFilter;
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation;
import au.com.melmeren.point.net.engine.lufilter.LocationFilter;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * Maintains references to a {@link FusedLocationProviderClient} used to receive Location Updates.
 * Allows switching between low power, low accuracy and high accuracy location request modes.
 */
final class LocationTracker implements MotionListener, AccuracyLevelListener, LocationTrackerListener {

    private final Context context;
    /**
     * Swapped between a callback requester and a pending-intent requester by the foreground and
     * background handling; both kinds are built with the same resultCallback.
     */
    private AbstractLocationTracker locationProvider;
    private final FusedLocationProviderClient fusedClient;
    private final LocationUpdateCallback resultCallback;
    /**
     * Records which requester kind is installed, so onForegroundStateChanged swaps providers only
     * on a real transition.
     */
    private ProcessState processState = ProcessState.FOREGROUND;

    /**
     * Created lazily by getInstance and cleared by runProcedure, so the next getInstance after
     * stopThen builds a fresh tracker.
     */
    private static LocationTracker instance;

    /**
     * Static entry point that hands a fix to the given tracker's per-mode dispatch.
     */
    public static void handleLocation(LocationTracker locationTracker, Location location) {
        locationTracker.dispatchLocation(location);
    }

    // Routes a location to the handler of the current request mode
    private void dispatchLocation(Location location) {
        // Fixes arriving while the session service is inactive are dropped without updating any
        // state.
        if (!SessionManager.serviceActive) {
            return;
        }
        // LOW_POWER, FINE and HIGH apply an accuracy gate; GPS and LOW_ACCURACY fall to the
        // default and reach onNewLocation without one.
        switch (locationMode) {
            case LOW_POWER:
                processLowPowerLocation(location);
                break;
            case FINE:
                processFineLocation(location);
                break;
            case HIGH:
                processHighLocation(location);
                break;
            default:
                onNewLocation(location);
                break;
        }
    }

    /**
     * Returns metres per second from the distance over the fix time gap, or null if either fix is
     * null. A gap under 1 ms, including a negative one, is clamped to 1 ms: 50 m between fixes
     * 10000 ms apart gives 50 * 1000 / 10000 = 5 m/s. The sampling error is twice the sum of both
     * accuracies, so 5 m and 10 m give 30, or -1 when either fix has no accuracy.
     */
    public synchronized Speed calculateSpeed(Location olderLocation, Location newerLocation) {
        if (null != olderLocation && null != newerLocation) {
            //Movement in meters per second
            long momentDiffMillis = (newerLocation.getTime() - olderLocation.getTime());
            long momentDiffMillisAbsolute = (momentDiffMillis < 1) ? 1 : momentDiffMillis;

            float magnitude = olderLocation.distanceTo(newerLocation) * 1000f / momentDiffMillisAbsolute;

            float samplingError = !olderLocation.hasAccuracy() || !newerLocation.hasAccuracy() ? -1.0F :
                    ((olderLocation.getAccuracy() + newerLocation.getAccuracy()) * 2.0F);
            Speed speed = new Speed(magnitude, samplingError);
            SessionLog.log("PS getSpeed: " + speed.getMagnitude(), context, true, true);
            return speed;
        }
        return null;
    }

    /**
     * POI distance below which a vehicle fine burst is allowed, and above which walking or vehicle
     * updates without a HIGH request drop to low power.
     */
    private double getFineThreshold() {
        return ControlEngine.getInstance(context).getRemoteConfig().getTriggeringOnGpsAccuracyThreshold();
    }

    /**
     * Sets the low-power accuracy gate (this value plus 10) and the POI distance under which a
     * walking fine burst is allowed.
     */
    private double getCoarseThreshold() {
        return ControlEngine.getInstance(context).getRemoteConfig().getTriggeringOnWifiAccuracyThreshold();
    }

    /**
     * Upper bound of fineRange, the accuracy gate for FINE and HIGH modes.
     */
    private double getMaxThreshold() {
        return ControlEngine.getInstance(context).getRemoteConfig().getTrackingOnGpsAccuracyThreshold();
    }

    /**
     * Runs on the starvation timer. If a LOW or HIGH request is running but the last fix for that
     * level is older than starvationTimeout, the profile's mode is restored. Otherwise a long
     * stretch without motion drops to low power, and if neither applies, motion detection and this
     * check are re-armed and the profile's mode restored.
     */
    @Override
    public void checkMotion() {
        SessionLog.log("CheckMotionTask.run()", context, true, true);

        //Starving condition check
        if (locationRequested && isStateActive(AccuracyLevel.LOW) && locationTimes.containsKey(AccuracyLevel.LOW)) {
            Long lastLowTime = locationTimes.get(AccuracyLevel.LOW);
            // lastLowTime is a fix timestamp compared with the wall clock; with the default 10000
            // ms timeout, a low fix stamped 12 s ago counts as starving.
            if (System.currentTimeMillis() - (lastLowTime != null ? lastLowTime : 0L) > starvationTimeout) {
                SessionLog.log("CheckMotionTask.run(): starving", context, true, true);
                restoreLocationMode();
                return;
            }
        } else if (locationRequested && isStateActive(AccuracyLevel.HIGH) && locationTimes.containsKey(AccuracyLevel.HIGH)) {
            Long lastHighTime = locationTimes.get(AccuracyLevel.HIGH);
            if (System.currentTimeMillis() - (lastHighTime != null ? lastHighTime : 0L) > starvationTimeout) {
                SessionLog.log("CheckMotionTask.run(): starving", context, true, true);
                restoreLocationMode();
                return;
            }
        }
        // noMotionSince is the time of the last onMotionDetected call, -1 before any. More than
        // 300000 ms (5 minutes) without one drops to low power.
        if (noMotionSince >= 0 && (System.currentTimeMillis() - noMotionSince) > 300000) {
            SessionLog.log("SDK_Mode_NoMotion", context, true, true);
            // startLowPowerUpdates stops motion detection and timers through resetState when it
            // switches mode, so both are re-armed right after it.
            startLowPowerUpdates();
            startDetectingMotion();
            scheduleStarvationCheck();
            return;
        }
        startDetectingMotion();
        scheduleStarvationCheck();
        // With recent motion and no starvation the profile's mode is restarted; its start method
        // returns early if that mode is already running, leaving the re-armed detector and timer
        // in place.
        restoreLocationMode();
    }

    /**
     * Clears the singleton before running the procedure, so later getInstance calls build a new
     * tracker; returns Kotlin's Unit as the lambda's value in stopThen.
     */
    private static Unit runProcedure(Procedure procedure) {
        instance = null;
        procedure.invoke();
        return Unit.INSTANCE;
    }

    /**
     * Holds at most one entry: each request start clears it and stores lastLocationTime under the
     * newly requested level.
     */
    private final Map<AccuracyLevel, Long> requestTimes = new HashMap<>();

    /**
     * Compares accuracy, longitude and latitude exactly and ignores time; callers check
     * lastLocation for null first.
     */
    private boolean isSameLocation(Location location) {
        return lastLocation.getAccuracy() == location.getAccuracy() && lastLocation.getLongitude() == location.getLongitude() && lastLocation.getLatitude() == location.getLatitude();
    }

    private void processLowPowerLocation(Location location) {
        // Accuracy is truncated to a whole metre before the inclusive check, so with a coarse
        // threshold of 40 the range is 0 to 50 and a 50.9 m fix passes.
        if (lowAccuracyRange.contains((long) location.getAccuracy())) {
            onNewLocation(location);
        }
    }

    private void processHighLocation(Location location) {
        if (fineRange.contains((long) location.getAccuracy())) {
            onNewLocation(location);
        }
        if (!fineRange.contains((long) location.getAccuracy())) {
            SessionLog.log("locationListenerFused fineUpdateCounter: " + fineUpdateCount, context, true, true);
            // The second out-of-range fix since the last reset moves HIGH to FINE: the count goes
            // 0 to 1 with no switch, then 1 to 2 and switches.
            if (++fineUpdateCount > 1) {
                startFineUpdates();
                fineUpdateCount = 0;
            }
        }
    }

    /**
     * Gap between the newest forwarded fix and the lastLocationTime stored when the current level
     * was requested, both fix timestamps; -1 when no time is stored for the current level.
     */
    private long getElapsedSinceRequest() {
        return requestTimes.containsKey(requestState.getState()) ?
                lastLocationTime - getLastRequestTime(requestState.getState()) : -1;
    }

    private void processFineLocation(Location location) {

        // In the AUTOMOTIVE profile every FINE fix is forwarded whatever its accuracy; other
        // profiles forward only fixes within fineRange.
        if ((getDeviceMode() == ProfileType.AUTOMOTIVE) || fineRange.contains((long) location.getAccuracy())) {
            onNewLocation(location);
        }

        if (!fineRange.contains((long) location.getAccuracy())) {
            SessionLog.log("locationListenerFine gpsUpdateCounter: " + gpsUpdateCount, context, true, true);
            // The counter is tested before it is incremented, so six out-of-range fixes pass and
            // the seventh calls startGpsUpdates; the counter then ends at 1 because the increment
            // follows the reset.
            if (gpsUpdateCount > 5) {
                startGpsUpdates();
                gpsUpdateCount = 0;
            }
            gpsUpdateCount += 1;
        }
    }


    /**
     * Sends the error as a local broadcast, so only receivers registered in this app process get
     * it.
     */
    private void broadcastError(BDError bdError) {
        Intent errorIntent = new Intent("bluedot_point_service_error");
        errorIntent.putExtra("bluedot_error", bdError);
        LocalBroadcastManager.getInstance(context).sendBroadcast(errorIntent);
    }

    @Override
    public void onAccuracyLevel(final AccuracyLevel accuracyLevel) {
        // Ignores a level equal to the current request and any change within 5000 ms of the last
        // request; a -1 from getElapsedSinceRequest also counts as under 5000, so nothing switches
        // until a request time exists.
        if (accuracyLevel.equals(requestState.getState())) {
            return;
        } else if (getElapsedSinceRequest() < 5000) {
            return;
        } else {
            // HIGH starts the RETAIL profile's 3 s high request or otherwise the 1 s fine request;
            // any other level does nothing.
            switch (accuracyLevel) {
                case HIGH:
                    if (getDeviceMode() == ProfileType.RETAIL) {
                        startHighUpdates();
                    } else {
                        startFineUpdates();
                    }
                    break;
                case LOW:
                    startLowAccuracyUpdates();
                    break;
            }
        }
    }

    /**
     * Passes a fused result to whichever requester is installed, callback or pending-intent.
     */
    public void onLocationResult(LocationResult locationResult) {
        locationProvider.processLocationResult(locationResult);
    }

    /**
     * Each start method returns early when its mode is already set, so resetting this field
     * elsewhere forces the next start call to run.
     */
    public enum LocationMode {
        LOW_POWER, GPS, FINE, HIGH, LOW_ACCURACY
    }

    /**
     * Guards startDetectingMotion so the detector is started at most once until
     * stopMotionDetection clears it.
     */
    private boolean motionDetecting;

    /**
     * Both ranges are fixed at construction from remote config, so later threshold changes do not
     * reach them.
     */
    private final LongRange lowAccuracyRange;
    private final LongRange fineRange;
    private final MotionDetector motionDetector;
    private final LocationFilter lowAccuracyFilter;
    /**
     * Fix time of the last location forwarded to listeners; stored in requestTimes when a level is
     * requested.
     */
    private long lastLocationTime;
    /**
     * Fix time of the last received location per requested level, read by the starvation checks.
     */
    private final Map<AccuracyLevel, Long> locationTimes = new HashMap<>();
    private final RequestState requestState;
    private long noMotionSince = -1;
    /**
     * True while a HIGH or LOW request runs; cleared by resetState and never set by
     * startLowPowerUpdates.
     */
    private boolean locationRequested = false;
    /**
     * Counters of out-of-range or repeated fixes that trigger mode switches; the first two are
     * zeroed by resetState.
     */
    private int gpsUpdateCount = 0;
    private int fineUpdateCount = 0;
    private int highUpdateCount = 0;
    /**
     * Set while a delayed resume is pending after a drop to low power; starvationTimeout then
     * holds that delay and scheduledResumeTime its start, so clearing it puts both back to 10000
     * and -1.
     */
    private boolean resumeScheduled = false;
    private long starvationTimeout = 10000;
    private long scheduledResumeTime = -1;
    /**
     * Wall-clock start of the 10 s gap required before another fine burst; stopTimers stamps it
     * only when it is -1 and each burst sets it back to -1, so the gap counts from the first mode
     * change after the last burst.
     */
    private long fineBounceTime = -1;
    /**
     * Created with this tracker as its target for the resume, starvation and GPS stop timers.
     */
    private final PointScheduler locationTimers = new PointScheduler(this);
    private LocationMode locationMode = LocationMode.LOW_POWER;
    private Location lastLocation;
    /**
     * previousSpeed carries the last smoothed speed into the next average in onNewLocation.
     */
    private float previousSpeed, currentSpeed;

    @Override
    public void onMotionDetected(double accelerationChange) {
        SessionLog.log("PS onMotionDetected() aM=" + String.format("%.2f", accelerationChange), context, true, true);
        // Detection is one-shot. It is re-armed only by startDetectingMotion.
        stopMotionDetection();
        // Skip while a scheduled location resume is still pending.
        if (resumeScheduled && (System.currentTimeMillis() - scheduledResumeTime < starvationTimeout)) {
            return;
        }
        this.noMotionSince = System.currentTimeMillis();
        if (locationRequested) {
            return; //already a location listener active - do nothing
        }
        // A pending resume that has outlived its delay is cleared before resuming at once.
        if (resumeScheduled) {
            starvationTimeout = 10000;
            scheduledResumeTime = -1;
            resumeScheduled = false;
        }
        resumeLocationUpdates();
    }

    private void scheduleLocationResume(long delay) {
        SessionLog.log("Scheduling LocationResume for " + delay, context, true, true);
        locationTimers.scheduleLocationResume(delay);
    }

    /**
     * Drops fixes older than the last one and exact repeats at the same time, records the fix
     * time, applies the bounce filter and forwards to listeners; then, for the RETAIL and DEFAULT
     * profiles, picks the next request from the smoothed speed and the distance to the next POI.
     */
    private void onNewLocation(Location location) {

        if (lastLocation != null && lastLocation.getTime() > location.getTime()) {
            SessionLog.log("LU received out of order. Previous timestamp: " + lastLocation.getTime() + " New timestamp: " + location.getTime(), context, true, true);
            return;
        }

        if (lastLocation != null && lastLocation.getTime() == location.getTime()) {
            if (isSameLocation(location)) {
                // skip a location feed identical to the previous one
                SessionLog.log("Identical LU " + location.getLatitude() + ", " + location.getLongitude() + " at " + location.getTime(), context, true, true);
                return;
            }
        }
        // isDriving is true for the DEFAULT profile, not AUTOMOTIVE; only RETAIL and DEFAULT take
        // the speed-based branches below.
        ProfileType deviceMode = getDeviceMode();
        boolean isRetail = deviceMode == ProfileType.RETAIL;
        boolean isDriving = deviceMode == ProfileType.DEFAULT;


        if (lastLocation != null && requestState.isRequested(AccuracyLevel.HIGH) && (isRetail || isDriving)) {
            // If we've scheduled a resume we need to clear it.
            if (resumeScheduled) {
                // startLowPowerUpdates cancels the pending resume through resetState only when the
                // mode is not already LOW_POWER.
                startLowPowerUpdates();
            }
            // Do an extra check to confirm we haven't missed a stop.
            if (isSameLocation(location) && !resumeScheduled) {
                Long highTime = locationTimes.get(AccuracyLevel.HIGH);
                // Age of the previous HIGH fix, or 10000 when there is none, which does not exceed
                // the default 10000 ms timeout; from the fifth repeated fix onward a stale HIGH
                // request drops to low power.
                long lastTime = highTime != null ? System.currentTimeMillis() - highTime : 10000;
                highUpdateCount++;
                if (lastTime > starvationTimeout && highUpdateCount > 4) {
                    startLowPowerUpdates();
                    scheduleStarvationCheck();
                    startDetectingMotion();
                    highUpdateCount = 0;
                }
            }
        }
        // Stored before the bounce filter, so a fix dropped below still counts as an arrival for
        // the starvation checks.
        locationTimes.put(requestState.getState(), location.getTime());

        // check if LowAccuracyFilter is enabled.
        FilteredLocation filteredLocation = new FilteredLocation(location);
        if (isDetectionEnabled() && requestState.isRequested(AccuracyLevel.HIGH)) {
            lowAccuracyFilter.accept(filteredLocation);
        }

        SessionLog.log("SDK_Location_Update at " + location.getTime() + String.format(",%.7f,%.7f,%.3f,", location.getLatitude(), location.getLongitude(), location.getAccuracy())
                + location.getProvider() + "," + requestState.getState() + ", " + (filteredLocation.getDebugTag() != null ? filteredLocation.getDebugTag() : "")
                + "," + (location.hasSpeed() ? String.format("%.2f", location.getSpeed()) : "") + "," + (location.hasBearing() ? String.format("%.2f", location.getBearing()) : ""), context, true, true);

        // Locations flagged as a high accuracy bounce are not forwarded
        if (filteredLocation.getAccuracyStatus() == AccuracyStatus.HighAccuracyBounce) {
            SessionLog.log("HighAccuracyBounce", context, true, true);
            return;
        }
        // Only forwarded fixes advance lastLocationTime, which request times and
        // getElapsedSinceRequest rely on.
        lastLocationTime = location.getTime();

        CopyOnWriteArrayList<LocationUpdateListener> listeners = ControlEngine.getInstance(context).getListeners();
        SpeedEstimator.pushLocation(location);
        for (LocationUpdateListener moduleLocationListener : listeners) {
            moduleLocationListener.onLocationChanged(location);
        }

        // When a stop is pending, listeners still get the fix but no mode change follows, and
        // lastLocation and previousSpeed keep their old values.
        if (locationProvider.isStopRequested()) return;

        double distanceToNextPOI = PageEngine.getInstance(context).getDistance();

        // Skipped while a resume is pending, so fixes arriving during the low-power wait do not
        // cut it short.
        if (lastLocation != null && (isRetail || isDriving) && !resumeScheduled) {
            Speed speed = calculateSpeed(lastLocation, location);

            if (speed != null) {
                currentSpeed = speed.getMagnitude();
            } else {
                currentSpeed = 0f;
            }

            // Raw speeds that are NaN, negative or above 50 m/s count as 0 before smoothing.
            if (Float.isNaN(currentSpeed) || currentSpeed > 50 || currentSpeed < 0)
                currentSpeed = 0f;

            // Averages with the previous smoothed speed: previous 2 and raw 4 give 3, and a zeroed
            // outlier halves the previous value.
            currentSpeed = (previousSpeed + currentSpeed) / 2f;

            //add the current speed to the location object.
            location.setSpeed(currentSpeed);
            //Place the next request according to our current speed and the nearest POI.
            //Reject updates if we are not moving and make sure we check again.
            if (!isSameLocation(location) && (location.getSpeed() <= 0.05 || Float.isNaN(location.getSpeed()))) {
                if (requestState.isRequested(AccuracyLevel.HIGH)) {
                    startLowPowerUpdates();
                    scheduleStarvationCheck();
                    startDetectingMotion();
                }
            } else if (location.getSpeed() < 3.0) {
                //Walking speeds
                if (!requestState.isRequested(AccuracyLevel.HIGH)) {
                    if (distanceToNextPOI == -1.0) {
                        // if we're not coming up to any POI, we can decrease our updates to 2 minutes.
                        startLowPowerUpdates();
                        resumeScheduled = true;
                        starvationTimeout = 120000;
                        scheduledResumeTime = System.currentTimeMillis();
                        scheduleLocationResume(starvationTimeout);
                    } else if (distanceToNextPOI > getFineThreshold()) {
                        startLowPowerUpdates();
                        resumeScheduled = true;
                        starvationTimeout = 100000;
                        scheduledResumeTime = System.currentTimeMillis();
                        scheduleLocationResume(starvationTimeout);
                    }
                } else if (distanceToNextPOI == -1.0) {
                    //Double check in 30 secs.
                    startLowPowerUpdates();
                    resumeScheduled = true;
                    starvationTimeout = 30000;
                    scheduledResumeTime = System.currentTimeMillis();
                    scheduleLocationResume(starvationTimeout);
                } else if (distanceToNextPOI < getCoarseThreshold() && isDriving
                        && System.currentTimeMillis() - fineBounceTime > 10000) {
                    //if we're approaching a POI, we can afford a high accuracy burst.
                    startFineUpdates();
                    // Cleared so the next resetState stamps a fresh time, blocking another burst
                    // for 10 s after it.
                    fineBounceTime = -1;
                } else {
                    //Schedule a resume based on the distance to the next POI.
                    startLowPowerUpdates();
                    resumeScheduled = true;
                    // Half a second per metre plus 5 s, capped at 60 s: 80 m gives 40000 + 5000 =
                    // 45000 ms, and 200 m gives 105000, capped to 60000.
                    starvationTimeout = Math.min((long) (distanceToNextPOI / 2.0 * 1000.0) + 5000L, 60000L);
                    scheduledResumeTime = System.currentTimeMillis();
                    scheduleLocationResume(starvationTimeout);
                }
            } else {
                //We are on a vehicle
                if (requestState.isRequested(AccuracyLevel.HIGH)) {
                    if (distanceToNextPOI != -1.0) {
                        if (distanceToNextPOI < getFineThreshold() && isDriving
                                && System.currentTimeMillis() - fineBounceTime > 10000) {
                            startFineUpdates();
                            fineBounceTime = -1;
                        } else {
                            //Schedule a resume based on the time to reach the next POI.
                            startLowPowerUpdates();
                            resumeScheduled = true;
                            // Time to reach the POI at the smoothed speed, capped at 10 s: 100 m
                            // at 20 m/s gives 5000 ms. currentSpeed is at least 3 here, so the
                            // divisor is never zero.
                            starvationTimeout = Math.min((long) (distanceToNextPOI / currentSpeed * 1000.0), 10000L);
                            scheduledResumeTime = System.currentTimeMillis();
                            scheduleLocationResume(starvationTimeout);
                        }
                    } else {
                        startLowPowerUpdates();
                        resumeScheduled = true;
                        // No POI ahead while moving fast: retry after 60 s.
                        starvationTimeout = 60000;
                        scheduledResumeTime = System.currentTimeMillis();
                        scheduleLocationResume(starvationTimeout);
                    }
                } else if (distanceToNextPOI != -1.0) {
                    if (distanceToNextPOI > getFineThreshold()) {
                        startLowPowerUpdates();
                        resumeScheduled = true;
                        // Same estimate with a 60 s cap: 1000 m at 10 m/s gives 100000, capped to
                        // 60000 ms; a POI within the fine threshold leaves the request unchanged.
                        starvationTimeout = Math.min((long) (distanceToNextPOI / currentSpeed * 1000.0), 60000L);
                        scheduledResumeTime = System.currentTimeMillis();
                        scheduleLocationResume(starvationTimeout);
                    }
                } else {
                    startLowPowerUpdates();
                    resumeScheduled = true;
                    starvationTimeout = 60000;
                    scheduledResumeTime = System.currentTimeMillis();
                    scheduleLocationResume(starvationTimeout);
                }
            }
        }
        // Updated for every forwarded fix, including profiles that skip the speed logic, so the
        // order and repeat checks use the latest fix.
        previousSpeed = currentSpeed;
        lastLocation = location;
    }

    /**
     * The context passed on the first call is the one the tracker keeps.
     */
    public static LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        return instance;
    }

    private LocationTracker(Context context) {
        this.context = context;
        // The coarse gate allows 10 m over the remote threshold; both thresholds are truncated to
        // whole metres.
        lowAccuracyRange = LongRange.of(0, (long) (getCoarseThreshold() + 10));//coarse threshold
        fineRange = LongRange.of(0, (long) getMaxThreshold());// fine threshold
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        // One callback object is shared by both requester kinds, so switching providers keeps the
        // same result path.
        resultCallback = new SwitchingCallback(this, 0);
        locationProvider = new CallbackLocationRequester(fusedClient, resultCallback);
        SessionLog.log("PS setting Foreground Location Provider by default", context, true, true);
        requestState = new RequestState();
        // Starts with no level requested and in LOW_POWER mode, so resumeLocationUpdates does
        // nothing until a request start runs.
        requestState.request(AccuracyLevel.NONE);
        motionDetector = MotionDetector.getInstance(context);
        lowAccuracyFilter = new BounceLocationFilter();
    }

    private ProfileType getDeviceMode() {
        return ControlEngine.getInstance(context).getRemoteConfig().getUseCaseType();
    }

    private boolean isDetectionEnabled() {
        return ControlEngine.getInstance(context).getRemoteConfig().getFilteringEnabled();
    }

    /**
     * Stops tracking, timers and motion detection now, then runs the procedure once the requester
     * has stopped, with the singleton already cleared.
     */
    public void stopThen(Procedure procedure) {
        resetState();
        locationProvider.stopAndRun(() -> runProcedure(procedure));
    }

    private void reportPermissionError() {
        SessionLog.log("Location permission not granted error", context, true, true);
        broadcastError(new LocationPermissionNotGrantedError());
    }

    private void startDetectingMotion() {
        // A missing or disabled detector leaves motion-driven resumes off.
        if (motionDetector != null && motionDetector.isEnabled() && !motionDetecting) {
            SessionLog.log("PS startDetectingMotion()", context, false, true);
            motionDetector.start(this);
            motionDetecting = true;
        }
    }

    /**
     * Arms a 10 s GPS stop timer; GPS mode always arms it and FINE mode arms it outside
     * AUTOMOTIVE.
     */
    private void scheduleGpsStop() {
        SessionLog.log("Scheduling GpsStop for " + 10000, context, true, true);
        locationTimers.scheduleGpsStop(10000);
    }

    /**
     * Returns -1 when no request time is stored for the level.
     */
    public long getLastRequestTime(AccuracyLevel level) {
        Long value = requestTimes.get(level);
        if (value == null) {
            return -1;
        } else {
            return value;
        }
    }

    /**
     * Clears the pending resume and restores the 10 s timeout, then restarts by requested level.
     * Because startLowPowerUpdates leaves requestState unchanged, a tracker that dropped to low
     * power from HIGH resumes the profile's high mode here.
     */
    @Override
    public void resumeLocationUpdates() {
        resumeScheduled = false;
        starvationTimeout = 10000;
        switch (requestState.getState()) {
            case HIGH:
                SessionLog.log("PS resumeLocationUpdate High", context, true, true);
                restoreLocationMode();
                break;
            case LOW:
                SessionLog.log("PS resumeLocationUpdate Low", context, true, true);
                startLowAccuracyUpdates();
                break;
            default: //NONE - no need to resume.
                break;

        }
    }

    /**
     * RETAIL uses the 3 s high request and AUTOMOTIVE and DEFAULT the 1 s fine request; any other
     * profile leaves the current request running.
     */
    private void restoreLocationMode() {
        switch (getDeviceMode()) {
            case RETAIL:
                startHighUpdates();
                break;
            case AUTOMOTIVE:
            case DEFAULT:
                startFineUpdates();
                break;
        }
    }

    /**
     * Makes the same 1 s high-accuracy request as FINE, but its fixes pass dispatchLocation with
     * no accuracy gate and the GPS stop timer is always armed.
     */
    private void startGpsUpdates() {

        if (locationMode == LocationMode.GPS) {
            return;
        }

        SessionLog.log("PS startLocationUpdateGPSAccuracy", context, true, true);
        locationMode = LocationMode.GPS;

        // Runs before the new request so the old request stops and its timers are cancelled before
        // they can fire in the new mode.
        resetState();
        resumeScheduled = false;

        try {
            LocationRequest.Builder requestBuilder = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L);
            locationProvider.startTracking(requestBuilder);
        } catch (SecurityException e) {
            reportPermissionError();
        }
        requestState.request(AccuracyLevel.HIGH);
        requestTimes.clear();
        // Stamps the request with the last forwarded fix time, which onAccuracyLevel measures its
        // 5000 ms wait from.
        requestTimes.put(AccuracyLevel.HIGH, lastLocationTime);
        locationRequested = true;

        scheduleGpsStop();
        scheduleStarvationCheck();
        startDetectingMotion();
    }

    private void startLowAccuracyUpdates() {

        if (locationMode == LocationMode.LOW_ACCURACY) {
            return;
        }

        SessionLog.log("SDK_Mode_Low", context, true, true);
        locationMode = LocationMode.LOW_ACCURACY;

        resetState();
        resumeScheduled = false;

        try {
            // Balanced-power request every 10 s; LOW_ACCURACY fixes reach onNewLocation with no
            // accuracy gate.
            LocationRequest.Builder requestBuilder = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10000L);
            locationProvider.startTracking(requestBuilder);
        } catch (SecurityException e) {
            reportPermissionError();
        }
        requestState.request(AccuracyLevel.LOW);
        requestTimes.clear();
        requestTimes.put(AccuracyLevel.LOW, lastLocationTime);
        locationRequested = true;
        scheduleStarvationCheck();
        startDetectingMotion();
    }

    /**
     * Unlike the other start methods it leaves requestState and resumeScheduled to the caller and
     * does not re-arm the starvation check or motion detection; locationRequested ends false
     * through resetState.
     */
    private void startLowPowerUpdates() {

        if (locationMode == LocationMode.LOW_POWER) {
            return;
        }

        SessionLog.log("PS startLocationUpdateLowPower", context, true, true);
        locationMode = LocationMode.LOW_POWER;

        resetState();

        try {
            // Asks for a fix every 60 s and lets the provider batch deliveries for up to 180 s.
            LocationRequest.Builder requestBuilder = new LocationRequest.Builder(Priority.PRIORITY_LOW_POWER, 60000L)
                    .setMaxUpdateDelayMillis(180000L);
            locationProvider.startTracking(requestBuilder);
        } catch (SecurityException e) {
            reportPermissionError();
        }
    }

    private void scheduleStarvationCheck() {
        SessionLog.log("Scheduling StarvationCheck for " + 30000, context, true, true);
        locationTimers.scheduleStarvationCheck(30000);
    }

    private void stopTimers() {
        SessionLog.log("Stopping LocationResume timer", context, true, true);
        locationTimers.cancelLocationResume();
        SessionLog.log("Stopping StarvationCheck timer", context, true, true);
        locationTimers.cancelStarvationCheck();
        SessionLog.log("Stopping GpsStop timer", context, true, true);
        if (fineBounceTime == -1) {
            fineBounceTime = System.currentTimeMillis();
        }
        locationTimers.cancelGpsStop();
    }

    /**
     * Shared first step of every mode change; it does not touch locationMode, requestState or
     * resumeScheduled, which each caller sets.
     */
    private void resetState() {
        locationProvider.stopTracking(null);
        gpsUpdateCount = 0;
        fineUpdateCount = 0;
        locationRequested = false;
        requestTimes.clear();
        stopMotionDetection();
        stopTimers();
    }

    private void stopMotionDetection() {
        SessionLog.log("PS stopMotionDetection()", context, false, true);
        if (motionDetector != null) {
            motionDetector.stop();
        }
        motionDetecting = false;
    }


    /**
     * Acts only on Android 8.0 or later, when services are initialised, geo-triggering is enqueued
     * and no foreground notification is set. Going to background installs the pending-intent
     * requester; coming to foreground installs the callback requester, unless already foreground
     * with an active provider.
     */
    public void onForegroundStateChanged(boolean isForeground) {

        boolean isServicesInitialised = ServiceManagerWorker.obtainInstance(context).isInitialized();

        boolean isGeoTriggeringEnqueued = ServiceManagerWorker.obtainInstance(context).isGeoTriggeringEnqueued();

        if (isServicesInitialised && isGeoTriggeringEnqueued && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            boolean isForegroundNotificationReq = (ServiceManagerWorker.obtainInstance(context).getNotification() != null);

            // update tracker only if foreground notifications are not in use
            if (!isForegroundNotificationReq) {

                if (!isForeground) {

                    if (processState != ProcessState.FOREGROUND) {
                        return;
                    }

                    locationProvider.stopTracking(null);

                    processState = ProcessState.BACKGROUND;

                    // Resetting the mode lets the start method called by restoreLocationMode run
                    // on the new requester instead of returning early.
                    locationMode = LocationMode.LOW_POWER;

                    setBackgroundProvider();

                } else {

                    if (processState != ProcessState.BACKGROUND && locationProvider.isActive()) {
                        return;
                    }

                    SessionLog.log("PS foregroundStateChanged: locationProviderManager.isRunning() " + locationProvider.isActive(), context, true, true);

                    locationProvider.stopTracking(null);

                    processState = ProcessState.FOREGROUND;

                    locationMode = LocationMode.LOW_POWER;

                    setForegroundProvider();

                }

                // Restarts the profile's request on whichever requester was just installed.
                restoreLocationMode();
            }
        }

    }

    public void setBackgroundProvider() {
        Intent locationUpdIntent = new Intent(context, LocationUpdatesReceiver.class);
        locationUpdIntent.setAction(LocationUpdatesReceiver.ACTION_PROCESS_UPDATES);
        // Request code 18 with flags from SdkUtils identifies this PendingIntent, which delivers
        // updates to LocationUpdatesReceiver with its update action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 18, locationUpdIntent, SdkUtils.pendingIntentFlags(true));
        locationProvider = new PendingIntentLocationRequester(fusedClient, pendingIntent, resultCallback);
        SessionLog.log("PS setBGProvider", context, true, true);
    }

    public void setForegroundProvider() {
        locationProvider = new CallbackLocationRequester(fusedClient, resultCallback);
        SessionLog.log("PS setFGProvider", context, true, true);
    }

    public void startFineUpdates() {
        if (locationMode == LocationMode.FINE) {
            return;
        }

        SessionLog.log("PS startLocationUpdateFineAccuracy", context, true, true);
        locationMode = LocationMode.FINE;

        resetState();
        resumeScheduled = false;

        try {
            LocationRequest.Builder requestBuilder = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L);
            locationProvider.startTracking(requestBuilder);
        } catch (SecurityException e) {
            reportPermissionError();
        }
        requestState.request(AccuracyLevel.HIGH);
        requestTimes.clear();
        requestTimes.put(AccuracyLevel.HIGH, lastLocationTime);
        locationRequested = true;
        // AUTOMOTIVE keeps the fine request open with no GPS stop timer.
        if (getDeviceMode() != ProfileType.AUTOMOTIVE)
            scheduleGpsStop();
        scheduleStarvationCheck();
        startDetectingMotion();
    }

    public void startHighUpdates() {
        // 3 s high-accuracy request used by the RETAIL profile.
        if (locationMode == LocationMode.HIGH) {
            return;
        }

        SessionLog.log("PS startLocationUpdateHigh", context, true, true);
        locationMode = LocationMode.HIGH;

        resetState();
        resumeScheduled = false;

        try {
            LocationRequest.Builder requestBuilder = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 3000L);
            locationProvider.startTracking(requestBuilder);
        } catch (SecurityException e) {
            reportPermissionError();
        }
        requestState.request(AccuracyLevel.HIGH);
        requestTimes.clear();
        requestTimes.put(AccuracyLevel.HIGH, lastLocationTime);
        locationRequested = true;
        scheduleStarvationCheck();
        startDetectingMotion();
    }

    /**
     * True when the given level is the one currently requested.
     */
    public boolean isStateActive(AccuracyLevel accuracyLevel) {
        return requestState.isRequested(accuracyLevel);
    }
}
