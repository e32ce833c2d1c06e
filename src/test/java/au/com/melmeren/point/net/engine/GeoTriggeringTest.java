/*
 * Drives geo-triggering end to end. Sessions start and stop through GeoTriggeringService, rules
 * download over WorkManager, and fixes arrive through ShadowLocationServices callbacks or pending
 * intents. Zone broadcasts are caught by a local receiver, and notifications are taken from the
 * stub server. setUp clears the shadow's static lists, registers a project whose rule carries
 * fixed zone and fence ids, and records every GEOTRIGGER broadcast. call() turns the asynchronous
 * listener into a return value. The order that works is initialize, grant permissions, start, then
 * run rule_download before delivering fixes.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Notification;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.BDGeoTriggerError;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.InvalidProjectIdError;
import au.com.melmeren.point.LocationServiceNotEnabledError;
import au.com.melmeren.point.RuleDownloadError;
import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.point.data.EventDao;
import au.com.melmeren.stublocation.ShadowLocationServices;
import au.com.melmeren.stubserver.PointServer;

import com.google.android.gms.location.LocationResult;
import kotlinx.coroutines.Dispatchers;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Geo-triggering as a host app runs it (job 6) and the app state inside its events (job 14).
 * Play services is not on a Robolectric device, so the stand-in {@link ShadowLocationServices}
 * (stubs/location) gives the SDK its fused client; the test delivers fixes through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
public class GeoTriggeringTest {

    /**
     * Every fix shares LNG. Entry fixes use LAT, and exit fixes use LAT − 0.01, about 1.1 km
     * south.
     */
    private static final double LAT = -37.8136, LNG = 144.9631;
    /**
     * Fixed ids replace the fixture's zone-1 and fence-1, so broadcasts and notification bodies
     * can be matched against them.
     */
    private static final String ZONE_ID = "5d1f3c7a-8b2e-4f60-9a1d-0c3b5e7f9a21";
    private static final String FENCE_ID = "9e4b2a6c-1d3f-4a58-b7c9-2e0f4d6a8b13";

    private SdkTestSupport sdk;
    /**
     * Broadcasts are added from other threads while tests stream the list, which a copy-on-write
     * list tolerates.
     */
    private final List<Intent> geoTriggers = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        // These static lists outlive a test, so clearing them stops an earlier test's callbacks
        // from counting here.
        ShadowLocationServices.callbacks.clear();
        ShadowLocationServices.pendingIntents.clear();
        // the fixture's rule with the UUID ids that the SDK's notifications carry, and an
        // application notification, which the app's exit broadcasts need
        sdk.server.addProject(SdkTestSupport.PROJECT_ID, SdkTestSupport.fixture("remote-config.json"),
                SdkTestSupport.fixture("rule-set.json").replace("zone-1", ZONE_ID).replace("fence-1", FENCE_ID)
                        .replace("\"actions\": [", "\"actions\": [{\"actionType\": \"applicationNotification\"},"));
        LocalBroadcastManager.getInstance(sdk.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                geoTriggers.add(intent);
            }
        }, new IntentFilter("io.bluedot.point.GEOTRIGGER"));
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    private void grantLocation() {
        shadowOf((Application) sdk.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Starts or stops geo-triggering and gives what its listener got ("none" if it was not answered). */
    private Object call(boolean start) {
        // The "none" value tells "no answer yet" apart from a null success.
        AtomicReference<Object> result = new AtomicReference<>("none");
        if (start) {
            GeoTriggeringService.start(sdk.context, 7, null, result::set);
        } else {
            GeoTriggeringService.stop(sdk.context, result::set);
        }
        // a stop is answered once the session has ended, which the next test must not overlap
        SdkTestSupport.waitFor(() -> !"none".equals(result.get()), SdkTestSupport.TIMEOUT_MS);
        return result.get();
    }

    /** Lets WorkManager run the work with the tag, once enqueued, as once the device has a network. */
    private void runWork(String tag) {
        // The test polls because rule_download and BG_NOTIFICATION_WORK are enqueued
        // asynchronously.
        assertTrue("no " + tag, SdkTestSupport.waitFor(() -> !enqueued(tag).isEmpty(), SdkTestSupport.TIMEOUT_MS));
        for (WorkInfo work : enqueued(tag)) {
            WorkManagerTestInitHelper.getTestDriver(sdk.context).setAllConstraintsMet(work.getId());
        }
    }

    private List<WorkInfo> enqueued(String tag) {
        try {
            return WorkManager.getInstance(sdk.context).getWorkInfosByTag(tag).get().stream()
                    .filter(work -> work.getState() == WorkInfo.State.ENQUEUED).collect(Collectors.toList());
        } catch (Exception e) {
            // The checked exceptions from the future's get become a test failure.
            throw new AssertionError(e);
        }
    }

    private static Location fix(double lat, long time) {
        return ShadowLocationServices.fix(lat, LNG, time);
    }

    /** Delivers a batch of fixes to the SDK's location callback, as Play services does. */
    private void deliver(Location... fixes) {
        // a mode change removes the callback and requests updates again
        assertTrue("no location updates requested", SdkTestSupport.waitFor(() -> !ShadowLocationServices.callbacks.isEmpty(), 2_000));
        ShadowLocationServices.deliver(fixes);
    }

    private Intent awaitGeoTrigger(String extra) {
        return awaitGeoTrigger(extra, SdkTestSupport.TIMEOUT_MS);
    }

    private Intent awaitGeoTrigger(String extra, long timeoutMs) {
        // If no broadcast with the extra arrives in time, the lookup below returns null.
        SdkTestSupport.waitFor(() -> geoTriggers.stream().anyMatch(i -> i.hasExtra(extra)), timeoutMs);
        return geoTriggers.stream().filter(i -> i.hasExtra(extra)).findFirst().orElse(null);
    }

    /** The next notification body of the type, skipping the others. */
    private String takeNotification(String type) {
        // Bodies are consumed until one matches, so skipped bodies are lost to later calls.
        for (String body; (body = sdk.take(PointServer.NOTIFICATIONS)) != null; ) {
            if (body.contains(type)) return body;
        }
        return null;
    }

    @Test
    public void startDownloadsRulesTriggersEntryAndExitAndStopEndsTheSession() throws Exception {
        assertNull(sdk.initialize());
        grantLocation();
        assertFalse(GeoTriggeringService.isRunning(sdk.context));

        assertNull(call(true));
        assertTrue(GeoTriggeringService.isRunning(sdk.context));
        assertNotNull(takeNotification("\"eventType\":\"geoTriggerStart\""));
        // Rule download waits for a network, so the rules request is only made once this releases
        // it.
        runWork("rule_download");
        String rulesRequest = sdk.take(PointServer.RULES_REQUESTS);
        // The project id travels as apiKey in the rules request.
        assertTrue(rulesRequest, rulesRequest.contains("\"apiKey\":\"" + SdkTestSupport.PROJECT_ID + "\""));
        // The zoneInfo broadcast shows the rules are loaded, so a fix after it can match the zone.
        assertNotNull("no zone info", awaitGeoTrigger("zoneInfo"));

        long time = System.currentTimeMillis();
        deliver(fix(LAT, time));
        Intent entry = awaitGeoTrigger("zoneEntry");
        assertNotNull("no zoneEntry broadcast", entry);
        assertTrue(String.valueOf(entry.getExtras()), String.valueOf(entry.getExtras()).contains(ZONE_ID));
        runWork("BG_NOTIFICATION_WORK");
        String entryBody = takeNotification("\"notificationType\":\"ENTRY\"");
        assertNotNull("no ENTRY notification", entryBody);
        assertTrue(entryBody, entryBody.contains("\"fenceId\":\"" + FENCE_ID + "\""));
        assertTrue(entryBody, entryBody.contains("\"id\":\"" + ZONE_ID + "\""));
        // job 14: the app state as it is now, inside the event
        assertTrue(entryBody, entryBody.contains("\"applicationState\":{\"locationPermission\":\"always\","
                + "\"notificationPermission\":\"denied\",\"batteryLevel\":-1,\"lastRuleUpdate\":"));
        assertTrue(entryBody, entryBody.contains("\"viewState\":\"background\",\"foregroundServiceEnabled\":false}"));
        // the checkout engine loads the stored check-in, as at its start (the check-in's own load may run before the insert)
        CheckoutEngine checkout = CheckoutEngine.Companion.getOrCreate(sdk.context);
        // Reflection reads the private eventsPersistence DAO so loadPendingEvents can pick up the
        // check-in that was just stored.
        Field persistence = CheckoutEngine.class.getDeclaredField("eventsPersistence");
        persistence.setAccessible(true);
        checkout.loadPendingEvents((EventDao) persistence.get(checkout), sdk.context, Dispatchers.getIO());

        // 1 km outside, a fix each checkout interval (60 s): two misses while the SDK asks for high
        // accuracy give the exit
        for (int i = 1; i <= 4 && awaitGeoTrigger("zoneExit", 1_500) == null; i++) {
            // Each fix is 70 s after the start time times i, more than the 60 s interval apart.
            // The loop stops as soon as an exit broadcast appears, after at most four fixes.
            deliver(fix(LAT - 0.01, time + i * 70_000L));
        }
        assertNotNull("no zoneExit broadcast", awaitGeoTrigger("zoneExit"));
        runWork("BG_NOTIFICATION_WORK");
        String exitBody = takeNotification("\"notificationType\":\"EXIT\"");
        assertNotNull("no EXIT notification", exitBody);
        assertTrue(exitBody, exitBody.contains("\"eventType\":\"fenceExited\""));
        // a rules update without the zone checks out nothing again from the last known fix
        shadowOf(sdk.context.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(LAT - 0.01, time + 400_000L));
        // With empty rules the zone disappears, and the already exited zone must not produce a
        // second exit notification.
        GeofenceEngine.Companion.getInstance(sdk.context).setRules(Collections.emptySet());
        assertFalse("a second exit", SdkTestSupport.waitFor(() -> !enqueued("BG_NOTIFICATION_WORK").isEmpty(), 5_000));

        assertNull(call(false));
        assertFalse(GeoTriggeringService.isRunning(sdk.context));
        assertNotNull(takeNotification("\"eventType\":\"geoTriggerStop\""));
        // Stopping removes the location callback.
        assertTrue(ShadowLocationServices.callbacks.isEmpty());
    }

    @Test
    public void startAndStopRefusalsAnswerTheListenerAndStartNothing() {
        // Before initialize, a start gives BDGeoTriggerError and a stop gives
        // BDAuthenticationError.
        assertTrue(call(true) instanceof BDGeoTriggerError);
        assertTrue(call(false) instanceof BDAuthenticationError);
        assertNull(sdk.initialize());

        // Once initialized but not running, a stop is refused with BDGeoTriggerError.
        assertTrue(String.valueOf(call(false)), call(false) instanceof BDGeoTriggerError);
        // Location permission has not been granted yet.
        assertTrue(call(true) instanceof LocationPermissionNotGrantedError);
        grantLocation();
        LocationManager locationManager = (LocationManager) sdk.context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        assertTrue(call(true) instanceof LocationServiceNotEnabledError);
        assertFalse(GeoTriggeringService.isRunning(sdk.context));
        assertTrue(ShadowLocationServices.callbacks.isEmpty());

        shadowOf(locationManager).setLocationEnabled(true);
        assertNull(call(true));
        // A second start while running is refused, and the first session keeps running.
        Object again = call(true);
        assertTrue(String.valueOf(again), again instanceof BDGeoTriggerError);
        assertTrue(GeoTriggeringService.isRunning(sdk.context));
        assertNull(call(false));

        // a second session in the same process asks for locations again
        assertNull(call(true));
        assertTrue(GeoTriggeringService.isRunning(sdk.context));
        assertTrue(SdkTestSupport.waitFor(() -> !ShadowLocationServices.callbacks.isEmpty(), SdkTestSupport.TIMEOUT_MS));
        assertNull(call(false));
    }

    @Test
    public void withANotificationTheSessionRunsInTheForegroundServiceUntilStopped() {
        assertNull(sdk.initialize());
        grantLocation();
        Notification notification = new Notification.Builder(sdk.context, "geo").setSmallIcon(android.R.drawable.ic_dialog_map).build();
        AtomicReference<Object> started = new AtomicReference<>("none");
        // With a notification, the session runs in the foreground service; the listener has
        // already answered null when start returns.
        GeoTriggeringService.start(sdk.context, 7, notification, started::set);
        assertNull(started.get());

        Intent startIntent = shadowOf((Application) sdk.context).getNextStartedService();
        assertEquals(BlueDotPointService.class.getName(), startIntent.getComponent().getClassName());
        ServiceController<BlueDotPointService> service = Robolectric.buildService(BlueDotPointService.class, startIntent)
                .create().startCommand(0, 1);
        assertEquals(notification, shadowOf(service.get()).getLastForegroundNotification());
        // The service is in the foreground with the given notification under id 7, the value
        // passed to start.
        assertEquals(7, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(GeoTriggeringService.isRunning(sdk.context));
        assertFalse(ShadowLocationServices.callbacks.isEmpty());

        AtomicReference<Object> stopped = new AtomicReference<>("none");
        GeoTriggeringService.stop(sdk.context, stopped::set);
        Intent stopIntent = shadowOf((Application) sdk.context).getNextStartedService();
        assertEquals("STOP", stopIntent.getAction());
        // The stop listener is answered only after the service handles the STOP intent, so the
        // test delivers it by hand with start id 2.
        service.withIntent(stopIntent).startCommand(0, 2);
        assertTrue(SdkTestSupport.waitFor(() -> stopped.get() == null, SdkTestSupport.TIMEOUT_MS));
        assertFalse(GeoTriggeringService.isRunning(sdk.context));
        // The service stops itself once the session ends.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(ShadowLocationServices.callbacks.isEmpty());
    }

    @Test
    public void eventsCarryTheAppStateOfTheirMoment() throws Exception {
        assertNull(sdk.initialize());
        grantLocation();
        shadowOf((Application) sdk.context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A sticky battery broadcast with level 57 out of scale 100 gives batteryLevel 57; without
        // it the entry event reported -1.
        sdk.context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // the app comes to the foreground (Robolectric runs no androidx.startup provider, which
        // ties the process lifecycle to the activities on a device)
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Moving the process registry to resumed is what makes viewState foreground.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        assertNull(call(true));
        String start = takeNotification("\"eventType\":\"geoTriggerStart\"");
        assertTrue(start, start.contains("\"applicationState\":{\"locationPermission\":\"always\","
                + "\"notificationPermission\":\"authorized\",\"batteryLevel\":57,\"viewState\":\"foreground\""));

        process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Revoking background location turns locationPermission from always into while_using for
        // the stop event.
        shadowOf((Application) sdk.context).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The listener result is not checked; only the stop event's app state matters here.
        call(false);
        String stop = takeNotification("\"eventType\":\"geoTriggerStop\"");
        assertTrue(stop, stop.contains("\"applicationState\":{\"locationPermission\":\"while_using\","
                + "\"notificationPermission\":\"authorized\",\"batteryLevel\":57,\"viewState\":\"background\""));
    }

    @Test
    public void inTheBackgroundFixesComeThroughTheLocationUpdatesReceiver() throws Exception {
        assertNull(sdk.initialize());
        grantLocation();
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertNull(call(true));
        runWork("rule_download");
        assertNotNull("no zone info", awaitGeoTrigger("zoneInfo"));

        process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        // On pause the SDK swaps its callback for a pending-intent request: there are no callbacks
        // left and exactly one pending intent.
        assertTrue(ShadowLocationServices.callbacks.isEmpty());
        assertEquals(1, ShadowLocationServices.pendingIntents.size());
        // The location result travels under this extra, and sending the pending intent with it is
        // how a background fix reaches the SDK.
        ShadowLocationServices.pendingIntents.get(0).send(sdk.context, 0, new Intent().putExtra(
                "com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix(LAT, System.currentTimeMillis())))));

        assertNotNull("no zoneEntry broadcast", awaitGeoTrigger("zoneEntry"));
        assertNull(call(false));
    }

    @Test
    public void ruleDownloadFailuresReachTheAppAndAnUnknownProjectResetsTheSdk() throws Exception {
        List<BDError> errors = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(sdk.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getParcelableExtra("serviceError"));
            }
        }, new IntentFilter("io.bluedot.point.SERVICE"));
        assertNull(sdk.initialize());
        grantLocation();
        assertNull(call(true));
        // The next rules request fails with 500 and the one after it with 404, giving first a
        // retryable error and then an unknown project.
        sdk.server.failNext("/point/", 500, 1);
        sdk.server.failNext("/point/", 404, 1);

        runWork("rule_download");
        assertTrue(SdkTestSupport.waitFor(() -> errors.stream().anyMatch(e -> e instanceof RuleDownloadError), SdkTestSupport.TIMEOUT_MS));
        // The 500 makes WorkManager reschedule the download with a run attempt count of 1.
        assertTrue("no retry", SdkTestSupport.waitFor(() -> enqueued("rule_download").stream()
                .anyMatch(work -> work.getRunAttemptCount() == 1), SdkTestSupport.TIMEOUT_MS));

        // the next session downloads again
        assertNull(call(false));
        // A new session enqueues a fresh download, which meets the 404.
        assertNull(call(true));
        runWork("rule_download");
        // A 404 is reported as InvalidProjectIdError. The SDK then sends sdkReset, leaves the
        // initialized state and stops geo-triggering.
        assertTrue(SdkTestSupport.waitFor(() -> errors.stream().anyMatch(e -> e instanceof InvalidProjectIdError), SdkTestSupport.TIMEOUT_MS));
        assertNotNull(takeNotification("\"eventType\":\"sdkReset\""));
        assertTrue(SdkTestSupport.waitFor(() -> !sdk.serviceManager().isBluedotServiceInitialized(), SdkTestSupport.TIMEOUT_MS));
        assertFalse(GeoTriggeringService.isRunning(sdk.context));
    }
}
