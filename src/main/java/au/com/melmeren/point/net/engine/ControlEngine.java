/*
 * Decides how the location service runs: it checks permission, location providers and WiFi, then
 * starts location tracking, page updates and the configured extra services, and later tears them
 * all down. It is a singleton. `start` must run before `shutdown` can take the full path, because
 * it assigns `geofenceEngine` and `locationTracker`. `startPending` records whether the engines
 * have started, and it decides which shutdown path is taken. Problems are reported as local
 * broadcasts carrying an error extra. Fatal errors also reset the service through ServiceManager.
 */
package au.com.melmeren.point.net.engine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.model.ProfileType;
import au.com.melmeren.model.RemoteConfig;
import au.com.melmeren.point.BDNetworkError;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.LocationServiceNotEnabledError;
import au.com.melmeren.point.Procedure;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * Handles strategic decision making for setting mode in response to current conditions.
 **/
final class ControlEngine {
    /**
     * Cleared in `shutdownControl`, so the next `getInstance` call builds a fresh engine with
     * `startPending` set again.
     */
    private static ControlEngine instance;
    /**
     * Copy-on-write, so code that loops over the listeners works on a snapshot and does not throw
     * if a listener is added or removed meanwhile.
     */
    final private CopyOnWriteArrayList<LocationUpdateListener> listeners;
    private LocationTracker locationTracker;
    private GeofenceEngine geofenceEngine;
    private Context context;
    /**
     * True until `startEngines` runs once. `shutdown` reads it to tell a started engine from one
     * that never started.
     */
    private boolean startPending;

    /**
     * With no context, falls back to the cache's config or its default. With a context, loads the
     * persisted config and uses a fresh `RemoteConfig` when loading yields null, so callers never
     * get null.
     */
    public RemoteConfig getRemoteConfig() {
        RemoteConfig remoteConfig;
        if (context == null) {
            remoteConfig = RemoteConfigCache.getConfigOrDefault();
        } else {
            remoteConfig = RemoteConfigCache.load(context);
            // problem retrieving persisted config - set default to remoteConfig
            if (remoteConfig == null) remoteConfig = new RemoteConfig();
        }
        return remoteConfig;
    }

    private ControlEngine(Context context) {
        this.context = context;
        this.startPending = true;
        listeners = new CopyOnWriteArrayList<>();
    }

    private void startEngines() {
        // Guards against a repeated `start`, so listeners are not registered twice and location
        // updates are not requested twice on the same instance.
        if (startPending) {
            startPending = false;

            // The tracker is registered before updates start, so it can receive the first fix.
            PageEngine.getInstance(context).addListener(locationTracker);
            PageEngine.getInstance(context).startLocationUpdates();
            // Automotive profiles get fine updates; every other profile type gets high updates.
            if(getRemoteConfig().getUseCaseType() == ProfileType.AUTOMOTIVE) {
                locationTracker.startFineUpdates();
            } else {
                locationTracker.startHighUpdates();
            }

            SessionManager.serviceActive = true;
            startServices();
        }
    }
    /**
     * Returns `Unit` so it can serve as the Kotlin completion callback passed to
     * `geofenceEngine.stopEngine`.
     */
    private Unit stopWithProcedure(Procedure procedure) {
        shutdownControl(procedure);
        return Unit.INSTANCE;
    }

    /**
     * The context passed to the first call is kept; later contexts are ignored until
     * `shutdownControl` clears the instance.
     */
    public static ControlEngine getInstance(Context context) {
        if (instance == null) {
            instance = new ControlEngine(context);
        }
        return instance;
    }
    public void shutdown(Procedure procedure) {
        // If the engines never started, there is no tracker or page engine to stop, so teardown
        // goes straight to the final step.
        if (startPending) {
            shutdownControl(procedure);
        } else {
            SessionLog.log("Shutting down PointService", context, true, true);
            // Shutdown is chained: the tracker stops, then page and geofence engines stop, then
            // the control teardown runs, and the caller's procedure runs last.
            locationTracker.stopThen(() -> shutdownEval(procedure));
        }
    }
    private void checkWifi() {
        // Starts as the "unable to assess" message. It is cleared only when the WiFi manager is
        // obtained and either WiFi or always-available scanning is on. A thrown exception or a
        // null manager keeps the original message.
        String errorMessage = getUnableToAccessWifiErrorMessage();
        try {
            WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                if (!wifi.isWifiEnabled() && !wifi.isScanAlwaysAvailable()) {
                    errorMessage =getWifiDisabledErrorMessage();
                } else {
                    errorMessage = null;
                }
            }
        } catch (Exception ignored) {
        }
        // Both failure messages get the recommendation appended and go out as a broadcast error.
        // Start-up continues regardless.
        if (errorMessage != null) {
            errorMessage += getWifiRecommendationMessage();
            broadcastError(new LocationServiceNotEnabledError(errorMessage, false));
        }
    }

    private void shutdownControl(final Procedure procedure) {
        SessionLog.log("Shutting down ControlEngine", context, true, true);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("bluedot_point_service_stopped");
        localBroadcastManager.sendBroadcast(intent);
        stopServices();
        ServiceManagerWorker.obtainInstance(context).shutdown();
        // Cleared before the procedure runs, so a start triggered from the procedure builds a new
        // engine.
        instance = null;
        procedure.invoke();
    }

    public CopyOnWriteArrayList<LocationUpdateListener> getListeners() {
        return listeners;
    }
    private void shutdownEval(final Procedure procedure) {
        SessionLog.log("Shutting down EvalEngine", context, true, true);
        PageEngine.getInstance(context).stop();
        geofenceEngine.stopEngine(() -> stopWithProcedure(procedure));
    }
    /**
     * Replaces the context held since construction with the one passed in.
     */
    public void start(Context ctx) {
        context = ctx;
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            int locationAccessLevel = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            // Without fine-location permission, nothing is started: the error is broadcast and the
            // service is reset.
            if (locationAccessLevel != PackageManager.PERMISSION_GRANTED) {
                broadcastError(new LocationPermissionNotGrantedError());
                resetService();
            } else {
                // The WiFi and provider checks only broadcast warnings; the engines start whatever
                // they find.
                checkWifi();
                checkLocationProviders(locationManager);
                geofenceEngine = GeofenceEngine.Companion.getInstance(context);
                locationTracker = LocationTracker.getInstance(context);
                startEngines();
            }
        } else {
            // Reached only when the platform returns no LocationManager.
            onError(new BDNetworkError("Unable to start location engine Error#9912", true));
        }
    }
    private void checkLocationProviders(LocationManager locationManager) {
        boolean networkLocationProviderIsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsLocationProviderIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // If either the network or the GPS provider is off, a single error is sent.
        if (!networkLocationProviderIsEnabled || !gpsLocationProviderIsEnabled) {
            broadcastError(new LocationServiceNotEnabledError("Location services must be enabled to provide full functionality. Please enable both GPS and network location.", false));
        }
    }
    static String getUnableToAccessWifiErrorMessage() {
        return "Unable to assess WiFi state.";
    }
    static String getWifiDisabledErrorMessage() {
        return "Both WiFi and ScanAlwaysAvailable are disabled.";
    }
    private static String getWifiRecommendationMessage() {
        return " It is recommended to enable WiFi or ScanAlwaysAvailable to improve location accuracy.";
    }


    void broadcastError(BDError error) {
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        final Intent errorIntent = new Intent("bluedot_point_service_error");
        errorIntent.putExtra("bluedot_error", error);
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * The error is always broadcast; only a fatal error also resets the service.
     */
    public void onError(BDError error) {
        broadcastError(error);
        if (error.isFatal()) {
            resetService();
        }
    }
    public void removeListener(LocationUpdateListener listener) {
        listeners.remove(listener);
    }


    public void addListener(LocationUpdateListener listener) {
        listeners.add(listener);
    }
    private void startServices() {
        final Context context = this.context;
        // Each entry is a class name stored in preferences. A null set means there is nothing to
        // start.
        final Set<String> services = SdkPreferences.obtain(context).getServices();
        if (services == null) {
            return;
        }
        for (String service : services) {
            try {
                Class<?> cls = Class.forName(service);
                Intent intent = new Intent(context, cls);
                context.startService(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    private void resetService() {
        try {
            // Errors the reset reports are broadcast. Exceptions thrown by the reset itself are
            // dropped.
            ServiceManager.getInstance(context).reset(error -> broadcastError(error));
        } catch (Exception ignored) {
        }
    }
    private void stopServices() {
        final Context context = this.context;
        // Uses the same preference set as `startServices`, so every service that was started is
        // asked to stop.
        final Set<String> services = SdkPreferences.obtain(context).getServices();
        if (services == null) {
            return;
        }
        for (String service : services) {
            try {
                Class<?> cls = Class.forName(service);
                Intent intent = new Intent(context, cls);
                context.stopService(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
