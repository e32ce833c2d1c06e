/*
 * Turns each location fix into an accuracy decision and drives the background rule-download pager.
 * `startLocationUpdates` takes the last known fix if it is fresh, or asks for a current one. It
 * then puts this engine first in ControlEngine's listener list and starts the pager. Each fix goes
 * through `onLocationChanged` to `processLocation`, which switches the pager to paging near the
 * valid-area edge. It then checks for a due checkout and measures the distance to the nearest
 * fence, and tells listeners HIGH or LOW. Rule sets from the pager replace the valid area and the
 * geofence rules. `stop` sets the shared `stopped` flag and drops the singleton.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import au.com.melmeren.application.model.point.RulesResponse;
import au.com.melmeren.model.RemoteConfig;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.BDNetworkError;
import au.com.melmeren.point.InvalidProjectIdError;
import au.com.melmeren.point.RuleDownloadError;
import au.com.melmeren.point.SdkUtils;
import au.com.melmeren.point.background.BackgroundController;
import au.com.melmeren.point.background.BackgroundMode;
import au.com.melmeren.point.background.RuleSetListener;
import au.com.melmeren.point.background.RulesUpdateManager;
import au.com.melmeren.point.background.WorkManagerRuleDownloadScheduler;
import au.com.melmeren.point.data.MoshiProvider;
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation;
import au.com.melmeren.ruleEngine.model.rule.RuleSet;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.threeten.bp.Instant;

/**
 * Singleton that holds the current valid-area circle, passes each location to the checkout and
 * geofence engines, and tells every AccuracyLevelListener which AccuracyLevel to use.
 */
final class PageEngine implements LocationUpdateListener, RuleSetListener {
    private static PageEngine instance;
    private final FenceChangeTracker fenceChangeTracker;
    private final CopyOnWriteArrayList<AccuracyLevelListener> listeners;
    private FilteredLocation lastLocation = null;
    /**
     * Stays -1 until a distance is first computed. `getSdkMode` treats -1 as having no known
     * distance.
     */
    private double distance = -1.;
    private Circle circle = null;
    private long lastTime = 0L;
    /**
     * Volatile because `processLocation` reads it outside its synchronized block, while `stop` may
     * set it from another thread.
     */
    private volatile boolean stopped = false;
    private Context context;
    private FusedLocationProviderClient locationClient;
    private Instant ruleUpdateTime;
    /**
     * True until the first rule set arrives. `applyRules` uses it to send the started broadcast
     * only once.
     */
    private boolean startPending;
    public double getDistance() {
        return distance;
    }
    /**
     * Returns null when the engine was built with a null context, because the pager is only
     * created when a context is given.
     */
    public BackgroundController getPager() {
        return pager;
    }
    public Instant getRuleUpdateTime() {
        return ruleUpdateTime;
    }
    private BackgroundController pager;
    private PageEngine(Context ctx) {
        fenceChangeTracker = FenceChangeTracker.getInstance(ctx);
        startPending = true;
        // With a null context, `context` and `pager` stay null. `setBackgroundState` and `stop`
        // check for this before using the pager.
        if (ctx != null) {
            context = ctx.getApplicationContext();
            pager = new RulesUpdateManager(this, SdkPreferences.obtain(ctx), new WorkManagerRuleDownloadScheduler(WorkManager.getInstance(ctx), RuleDownloadWorker.class) , new ContextLogger(ctx), (json) ->  parseRulesResponse(ctx, json));
        }
        listeners = new CopyOnWriteArrayList<>();
    }
    public void processLocation(FilteredLocation loc) {
        synchronized (this) {
            if (stopped) {
                return;
            }
            // Kept so `applyRules` can recompute the distance for the latest fix when new rules
            // arrive.
            lastLocation = loc;
            if (isNearCircle(loc)) {
                SessionLog.log("PE oLC(): reloadPage()=true", context, true, true);
                setBackgroundState(BackgroundMode.PAGING);
                if (context != null) {
                    SdkPreferences.obtain(context).saveLocationUpdate(loc);
                }
            }
        }
        // This part runs outside the lock, so `stop` may happen while the checkout and distance
        // lookups are in progress.
        double dist;
        boolean checkoutDue = CheckoutEngine.Companion.getOrCreate(context).isCheckoutDue(loc);
        long now = System.currentTimeMillis();
        fenceChangeTracker.isExpired(now);
        dist = distanceTo(loc);
        distance = dist;
        // Checked again after the slower lookups, so a stop that happened meanwhile prevents any
        // listener from being notified.
        if (stopped) {
            return;
        }
        String log = "PE oLC(): d=" + String.format("%.2f", dist) + " ";
        log += "iGRFCF=" + checkoutDue;
        // A due checkout forces HIGH whatever the distance; otherwise the distance decides.
        AccuracyLevel level = checkoutDue ? AccuracyLevel.HIGH : getSdkMode(dist, loc);
        SessionLog.log(log, context, true, true);
        for (AccuracyLevelListener listener : listeners) {
            listener.onAccuracyLevel(level);
        }
    }
    private double distanceTo(FilteredLocation loc) {
        return GeofenceEngine.Companion.getInstance(context).getDistanceToNearestFence(loc);
    }
    /**
     * True when the fix is at least 70% of the radius from the centre. For example, with a radius
     * of 1000 the fix must be 700 or more away. A missing circle gives false.
     */
    public boolean isNearCircle(FilteredLocation loc) {
        if (circle == null) {
            return false;
        }
        FilteredLocation centre = new FilteredLocation(0, circle.getCenter().getLatitude(), circle.getCenter().getLongitude(), 0, null);
        return centre.distanceTo(loc) >= circle.getRadius() * 0.7;
    }
    /**
     * Returns null on any parse failure after logging it, so the pager's callback must handle a
     * null response.
     */
    private static RulesResponse parseRulesResponse(Context context, String text) {
        final Moshi moshi = MoshiProvider.INSTANCE.getMoshi();
        final JsonAdapter<RulesResponse> jsonAdapter = moshi.adapter(RulesResponse.class);
        try {
            return jsonAdapter.fromJson(text);
        } catch (Exception e) {
            e.printStackTrace();
            SessionLog.log("Error parsing rules response JSON: " + e.getMessage(), context, true, true);
        }
        return null;
    }
    void requestLocation(SdkPreferences sp, Location last) {
        // If last location is not null,  and its time is less than 30 minutes ago...
        if (last != null && last.getTime() >= System.currentTimeMillis() - 1800000L) {
            // The fix is saved before it is forwarded, so the stored update matches what is
            // processed.
            sp.saveLocationUpdate(new FilteredLocation(last));
            SessionLog.log("PE getLastKnownLocation "+last.getLatitude()+","+last.getLongitude() + " Time: "+last.getTime() + " Accuracy " + last.getAccuracy(), context, true, true);
            // Use last location
            onLocationChanged(last);
        } else {
            // Get current location
            locationClient.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, new CancellationTokenSource().getToken())
                    .addOnSuccessListener((res)->forwardLocation(sp, res));
        }
        // Runs in both branches, before any current-location result arrives. Listed first, so that
        // the checkout timer takes each fix before the geofence engine's thread can check in from it.
        ControlEngine.getInstance(context).getListeners().add(0, this);
        // Starts rule downloading only after the location source is chosen and this engine is
        // registered.
        pager.start();
    }

    private AccuracyLevel getSdkMode(double d, FilteredLocation loc) {
        // With no known distance, the engine stays at LOW.
        if (d == -1.) {
            return AccuracyLevel.LOW;
        }
        double distanceToSafelyGoLow = getSafeGoLowDistance();

        //if speed is available increase the safe grow low distance as the device is expected to move in the next 30second
        if (loc.getGpsSpeed() != -1f) {
            // Example: a threshold of 200 and a speed of 10 give 500. A distance of 450 then gives
            // HIGH, and 600 gives LOW. A speed of -1 means unavailable and adds nothing.
            distanceToSafelyGoLow += loc.getGpsSpeed() * 30.0;
        }
        SessionLog.log("PE getSDKMode(): distanceToSafelyGoLow=" + String.format("%.2f", distanceToSafelyGoLow), context, true, true);
        return (d > distanceToSafelyGoLow) ? AccuracyLevel.LOW : AccuracyLevel.HIGH;
    }
    public static PageEngine getInstance(Context ctx) {
        if (instance == null) {
            instance = new PageEngine(ctx);
        }
        return instance;
    }
    public void setCurrentPage(Geometry geometry) {
        // Any geometry that is not a Circle clears the page, so `isNearCircle` returns false until
        // a circle arrives.
        final Circle c = (geometry instanceof Circle) ? (Circle)geometry : null;
        String circleDef;
        if(c == null) {
            circle = null;
            circleDef = "null";
        } else {
            circle = c;
            // Logs the latitude and longitude to six places, the radius, and the fixed 0.7
            // fraction that `isNearCircle` uses.
            circleDef = String.format("%.6f,%.6f,%.1f,%.1f", c.getCenter().getLatitude(), circle.getCenter().getLongitude(), circle.getRadius(), 0.7);
        }
        SessionLog.log("SDK_Current_Page, page=" + circleDef, context, true, true);
    }
    private void setBackgroundState(BackgroundMode mode) {
        if (context == null) {
            return;
        }
        pager.startMode(mode);
    }

    void forwardLocation(SdkPreferences sp, Location loc) {
        // The current-location request can complete with a null location, and that result is
        // ignored.
        if (loc != null) {
            sp.saveLocationUpdate(new FilteredLocation(loc));
            onLocationChanged(loc);
        }
    }
    public void addListener(AccuracyLevelListener listener) {
        listeners.add(listener);
    }
    // RuleSetListener
    @Override
    public void onRuleSetChanged(RuleSet ruleSet) {
        SessionLog.log("SDK_Ruleset_Begin, PE onRuleUpdatedSuccess()", context, true, true);
        ruleUpdateTime = Instant.now();
        setCurrentPage(ruleSet.getValidArea());
        // Copies the rules into a new set before handing them to the geofence engine.
        applyRules(new HashSet<>(ruleSet.getRules()));
    }
    public void onRuleUpdateFailed(String error) {
        SessionLog.log("PE onRuleUpdatedFailure()", context, true, true);
        // The error text is compared with the numeric codes in string form. Anything else is
        // reported as a rule-download error carrying the text.
        if(String.valueOf(BDError.ERROR_CODE_AUTHENTICATION_ERROR).equals(error)){
            SdkUtils.broadcastError(new InvalidProjectIdError(), context);
        } else if(String.valueOf(BDError.ERROR_CODE_FORBIDDEN_ERROR).equals(error)){
            SdkUtils.broadcastError(new BDAuthenticationError("Access forbidden for this projectId", true), context);
        } else {
            SdkUtils.broadcastError(new RuleDownloadError(error), context);
        }
    }
    private void applyRules(Set rules) {
        GeofenceEngine geofenceEngine = GeofenceEngine.Companion.getInstance(context);
        // The rules are handed over before the stopped check, so the geofence engine receives them
        // even after a stop.
        geofenceEngine.setRules(rules);

        if (!stopped) {
            if (startPending) {

                startPending = false;
                // first rules received: report the service as started
                LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent("bluedot_point_service_started_successful");
                localBroadcaster.sendBroadcast(intent);
            }
            // Read once into a local, so a fix arriving concurrently cannot change the location
            // between the null check and the use.
            final FilteredLocation last = lastLocation;
            if (last != null) {
                distance = distanceTo(last);
            }
            // Checked again because `stop` may run while the distance is being computed.
            if (!stopped) {
                geofenceEngine.startTracking();
            }
        }
    }
    public void startLocationUpdates() {
        final Context ctx = context;
        final SdkPreferences sp = SdkPreferences.obtain(ctx);
        // Get google client
        locationClient = LocationServices.getFusedLocationProviderClient(ctx);
        try {
            locationClient.getLastLocation().addOnSuccessListener((res)->requestLocation(sp, res));
        } catch (SecurityException e) {
            SessionLog.log("PE Exception occurred while accessing location " + e.getMessage(), context, true, true);
        } catch (Exception e) {
            ControlEngine.getInstance(context).onError(new BDNetworkError("Unable to start location engine Error", true));
        }
    }
    private double getSafeGoLowDistance() {
        final RemoteConfig remoteConfig = ControlEngine.getInstance(context).getRemoteConfig();
        // The base distance at which the engine may drop to LOW. `getSdkMode` raises it for moving
        // devices.
        return remoteConfig.getTrackingOnGpsAccuracyThreshold();
    }
    public void stop() {
        stopped = true;
        if (context != null) {
            pager.stop();
            ControlEngine.getInstance(context).removeListener(this);
        }
        // Dropping the singleton means the next `getInstance` builds a fresh engine with
        // `startPending` set again and no circle.
        PageEngine.instance = null;
    }
    @Override
    public void onLocationChanged(Location location) {
        SessionLog.log("PE onLocationChanged "+location.getLatitude()+", "+location.getLongitude() + " Time: "+location.getTime(), context, true, true);
        processLocation(new FilteredLocation(location));
    }
}
