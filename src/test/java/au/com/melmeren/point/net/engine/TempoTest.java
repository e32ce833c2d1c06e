/*
 * Tests Tempo the way a host app drives it, through TempoService's builder, start and stop. A
 * receiver registered before each test collects ETA updates and stop errors. Location fixes are
 * delivered by calling onLocationResult on the TempoManager that ServiceManagerWorker holds in its
 * private tempoManager field, read by reflection. After each test, Tempo is stopped and the test
 * waits until the last manager is idle, so no trip or location thread carries over.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.BDTempoError;
import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.point.TempoAlreadyInProgressError;
import au.com.melmeren.point.TempoInvalidDestinationIdError;
import au.com.melmeren.point.net.engine.event.TempoTrackingUpdate;
import au.com.melmeren.stubserver.PointServer;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

/** Tempo as a host app uses it; fixes are handed to the callback that the SDK registered with the fused provider. */
@RunWith(RobolectricTestRunner.class)
public class TempoTest {

    private SdkTestSupport sdk;
    /**
     * Both lists are filled on the broadcast thread and only read through waitFor or after a wait.
     */
    private final List<TempoTrackingUpdate> updates = new ArrayList<>();
    private final List<BDError> errors = new ArrayList<>();
    /**
     * Keeps the last non-null manager seen, so awaitStopped can still check its state when the
     * worker's field no longer holds it.
     */
    private LocationCallback lastManager;

    /** The receiver an app extends and registers. */
    private final TempoTrackingReceiver receiver = new TempoTrackingReceiver() {
        @Override
        public void onTempoTrackingUpdate(TempoTrackingUpdate update, Context context) {
            updates.add(update);
        }

        @Override
        public void tempoStoppedWithError(BDError error, Context context) {
            errors.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        // Fine location is granted before any start; the failures tested here come from the
        // missing notification or destination or from the server.
        shadowOf((Application) sdk.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocalBroadcastManager.getInstance(sdk.context).registerReceiver(receiver,
                new IntentFilter(TempoTrackingReceiver.ACTION_TEMPO));
    }

    @After
    public void tearDown() throws Exception {
        // stop answers with an error when Tempo is not running, which is ignored here so teardown
        // works after any test.
        TempoService.stop(sdk.context);
        awaitStopped();
        sdk.close();
    }

    private BDError start(Notification notification, String destinationId) {
        // The default is a BDTempoError("not answered"), so a callback that has not run by the
        // time start returns shows up as an error rather than as null success.
        AtomicReference<BDError> result = new AtomicReference<>(new BDTempoError("not answered", false));
        // Notification id 42 is what the foreground checks expect.
        TempoService.TempoBuilder builder = TempoService.builder().notificationId(42);
        if (notification != null) builder.notification(notification);
        if (destinationId != null) builder.destinationId(destinationId);
        builder.start(sdk.context, result::set);
        try {
            // Reads the manager right away so lastManager records the trip that this start
            // created.
            manager();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }

    /** The running TempoManager, the callback that the SDK registered. */
    private LocationCallback manager() throws Exception {
        // The private field holds the running TempoManager, which is itself the LocationCallback
        // registered with the fused provider.
        Field field = ServiceManagerWorker.class.getDeclaredField("tempoManager");
        field.setAccessible(true);
        LocationCallback manager = (LocationCallback) field.get(ServiceManagerWorker.obtainInstance(sdk.context));
        if (manager != null) lastManager = manager;
        return manager;
    }

    /** A fix about 1 km north of destination-1 at 10 m/s, taken now plus the offset. */
    private void fix(long offsetMs) throws Exception {
        LocationCallback callback = manager();
        Location location = new Location("fused");
        location.setLatitude(-37.8046);
        location.setLongitude(144.9631);
        location.setAccuracy(10);
        location.setSpeed(10);
        // Only the timestamp varies between fixes; a positive offset makes the fix look later,
        // which is how expiry is reached without waiting.
        location.setTime(System.currentTimeMillis() + offsetMs);
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    private String tempoBody() {
        String body = sdk.take(PointServer.TEMPO);
        assertNotNull("nothing posted to the Tempo endpoint", body);
        return body;
    }

    /** Waits until Tempo is off and the last manager's stop has run to its end. */
    private void awaitStopped() throws Exception {
        // The idle check compares the manager's state field by identity with the single
        // IdleState.INSTANCE.
        Field state = TempoManager.class.getDeclaredField("state");
        state.setAccessible(true);
        assertTrue(SdkTestSupport.waitFor(() -> {
            try {
                // When no start ever created a manager, only the service's running flag is
                // checked.
                return !TempoService.isRunning(sdk.context)
                        && (lastManager == null || state.get(lastManager) == LocationState.IdleState.INSTANCE);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, SdkTestSupport.TIMEOUT_MS));
    }

    /** Live threads that the fused provider hands Tempo's fixes on. */
    private static long locationThreads() {
        // Threads are counted by name, so a trip that leaves its location thread alive shows as a
        // count above the baseline.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("Tempo location thread") && thread.isAlive()).count();
    }

    @Test
    public void tempoTripPostsUpdatesBroadcastsTheEtaAndStops() throws Exception {
        // The baseline is taken before anything starts, since earlier tests may have left threads
        // of the same name that are still ending.
        long threadsBefore = locationThreads();
        assertNull(sdk.initialize());
        Notification notification = new Notification.Builder(sdk.context, "tempo").build();

        assertNull(start(notification, "destination-1"));

        assertTrue(TempoService.isRunning(sdk.context));
        assertEquals(42, TempoService.foregroundNotificationId(sdk.context));
        // start only sends the start intent. Building the service from that intent and running
        // onStartCommand is what makes it go foreground with id 42.
        Intent started = shadowOf((Application) sdk.context).getNextStartedService();
        assertEquals(TempoTrackingService.class.getName(), started.getComponent().getClassName());
        TempoTrackingService service = Robolectric.buildService(TempoTrackingService.class, started)
                .create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        assertEquals(42, shadow.getLastForegroundNotificationId());
        // assertSame proves the app's own Notification object is used, not a copy or a default.
        assertSame(notification, shadow.getLastForegroundNotification());

        fix(0);
        String update = tempoBody();
        assertTrue(update, update.contains("\"eventType\":\"tempoUpdate\""));
        assertTrue(update, update.contains("\"destinationId\":\"destination-1\""));
        assertTrue(update, update.contains("\"projectId\":\"" + SdkTestSupport.PROJECT_ID + "\""));
        assertTrue("no ETA broadcast", SdkTestSupport.waitFor(() -> !updates.isEmpty(), SdkTestSupport.TIMEOUT_MS));
        TempoTrackingUpdate eta = updates.get(0);
        // About 1 km at 10 m/s gives the ETA of 100.
        assertEquals(Integer.valueOf(100), eta.getEta());
        assertEquals("destination-1", eta.getDestination().getDestinationId());
        // The broadcast update and the posted body share one trigger chain id.
        assertTrue(update, update.contains("\"triggerChainId\":\"" + eta.getTriggerChainId() + "\""));

        // A stop on a running trip answers null and posts tempoStop with the stoppedByCustomerApp
        // reason.
        assertNull(TempoService.stop(sdk.context));
        String stop = tempoBody();
        assertTrue(stop, stop.contains("\"eventType\":\"tempoStop\""));
        assertTrue(stop, stop.contains("\"stopReason\":\"stoppedByCustomerApp\""));
        awaitStopped();
        assertTrue(errors.isEmpty());
        // The trip's location thread must end once Tempo stops, bringing the count back to the
        // baseline.
        assertTrue("the location thread runs on", SdkTestSupport.waitFor(() -> locationThreads() == threadsBefore, SdkTestSupport.TIMEOUT_MS));
    }

    @Test
    public void startIsRefusedWithoutInitNotificationOrDestinationAndWhileRunning() {
        Notification notification = new Notification.Builder(sdk.context, "tempo").build();
        // Before initialisation, both start and stop are refused with an authentication error.
        assertTrue(start(notification, "destination-1") instanceof BDAuthenticationError);
        assertTrue(TempoService.stop(sdk.context) instanceof BDAuthenticationError);
        assertNull(sdk.initialize());

        // A missing notification or missing destination is a plain BDTempoError, while an empty
        // destination id is a TempoInvalidDestinationIdError.
        assertTrue(start(null, "destination-1") instanceof BDTempoError);
        assertTrue(start(notification, null) instanceof BDTempoError);
        assertTrue(start(notification, "") instanceof TempoInvalidDestinationIdError);
        assertFalse(TempoService.isRunning(sdk.context));
        // stop with no trip running is a BDTempoError, not null.
        assertTrue(TempoService.stop(sdk.context) instanceof BDTempoError);

        assertNull(start(notification, "destination-1"));
        // A second start while a trip runs is refused and leaves the first trip running; tearDown
        // stops it.
        assertTrue(start(notification, "destination-1") instanceof TempoAlreadyInProgressError);
        assertTrue(TempoService.isRunning(sdk.context));
    }

    @Test
    public void serverRejectionsAndExpiryStopTempoWithAnErrorBroadcast() throws Exception {
        assertNull(sdk.initialize());
        Notification notification = new Notification.Builder(sdk.context, "tempo").build();

        // a destination that the project's rules do not hold: no stop event
        assertNull(start(notification, "destination-unknown"));
        fix(0);
        // The first fix posts an update, and the server's rejection of the destination then stops
        // the trip with an error broadcast.
        tempoBody();
        awaitStopped();
        assertTrue(SdkTestSupport.waitFor(() -> errors.size() == 1, SdkTestSupport.TIMEOUT_MS));
        assertTrue(String.valueOf(errors.get(0)), errors.get(0) instanceof TempoInvalidDestinationIdError);

        // Tempo not enabled for the project: no stop event either
        assertNull(start(notification, "destination-1"));
        // The Tempo endpoint answers 403 to the update for this fix, which stops the trip with the
        // reason "Tempo Not Enabled".
        sdk.server.failNext(PointServer.TEMPO, 403, 1);
        fix(0);
        awaitStopped();
        assertTrue(SdkTestSupport.waitFor(() -> errors.size() == 2, SdkTestSupport.TIMEOUT_MS));
        assertEquals("Tempo Not Enabled", errors.get(1).getReason());

        // a fix past the tracking duration (1800 s) ends the trip with a stop event
        assertNull(start(notification, "destination-1"));
        // 1,801,000 ms is 1801 s, one second past the 1800 s duration, so this fix alone ends the
        // trip.
        fix(1_801_000);
        String stop = tempoBody();
        assertTrue(stop, stop.contains("\"stopReason\":\"expired\""));
        awaitStopped();
        assertTrue(SdkTestSupport.waitFor(() -> errors.size() == 3, SdkTestSupport.TIMEOUT_MS));
        assertEquals("Tempo Expired", errors.get(2).getReason());
        // None of the three trips produced an ETA broadcast: two were rejected and the third
        // expired on its first fix.
        assertTrue(updates.isEmpty());
    }
}
