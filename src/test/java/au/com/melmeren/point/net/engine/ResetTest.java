/*
 * Tests ServiceManager.reset after a successful initialisation. The reset helper turns reset's
 * callback into a return value by waiting for it. The running helper asks WorkManager whether a
 * unique work name still has unfinished work. One test checks that reset clears stored state,
 * cancels the config work, posts sdkReset and allows a clean re-initialise. The other checks that
 * reset ends a live Tempo trip with an sdkLogout stop.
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
import android.app.Notification;
import android.location.LocationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.stubserver.PointServer;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetTest {

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    private BDError reset() {
        // A separate answered flag is needed because success is reported as a null error, which
        // the reference alone cannot tell apart from no answer yet.
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<BDError> error = new AtomicReference<>();
        sdk.serviceManager().reset(e -> {
            error.set(e);
            answered.set(true);
        });
        assertTrue("reset was not answered", SdkTestSupport.waitFor(answered::get, SdkTestSupport.TIMEOUT_MS));
        return error.get();
    }

    private boolean running(String uniqueWork) throws Exception {
        // The future's get blocks until WorkManager answers. Any work that is not finished, such
        // as enqueued, running or blocked work, counts as running, and a name with no work gives
        // false.
        for (WorkInfo info : WorkManager.getInstance(sdk.context).getWorkInfosForUniqueWork(uniqueWork).get()) {
            if (!info.getState().isFinished()) return true;
        }
        return false;
    }

    @Test
    public void resetStopsTheConfigWorkClearsStoredStateAndSendsSdkReset() throws Exception {
        assertNull(sdk.initialize());
        // The sdkInit body is taken first so the next take sees the reset notification.
        assertNotNull(sdk.take(PointServer.NOTIFICATIONS));
        ServiceManager serviceManager = sdk.serviceManager();
        serviceManager.setCustomEventMetaData(Collections.singletonMap("customer", "42"));
        // Both config work chains must be running before the reset for the false checks after it
        // to mean anything.
        assertTrue(running("remote_config"));
        assertTrue(running("GLOBAL_CONFIG_WORK"));

        assertNull(reset());

        String body = sdk.take(PointServer.NOTIFICATIONS);
        assertNotNull("no SDK_RESET notification", body);
        assertTrue(body, body.contains("\"eventType\":\"sdkReset\""));
        assertFalse(serviceManager.isBluedotServiceInitialized());
        assertNull(serviceManager.getCustomEventMetaData());
        assertNull(SdkPreferences.obtain(sdk.context).getApiKey());
        assertNull(SdkPreferences.obtain(sdk.context).getNotificationUrl());
        assertFalse(running("remote_config"));
        assertFalse(running("GLOBAL_CONFIG_WORK"));

        // nothing is left to reset, and the SDK starts afresh
        assertTrue(reset() instanceof BDAuthenticationError);
        assertNull(sdk.initialize());
    }

    @Test
    public void resetStopsARunningTempoTripAndTellsTheServer() throws Exception {
        // Location is turned on and fine location granted so the Tempo start below is answered
        // with no error.
        shadowOf(sdk.context.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf((Application) sdk.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(sdk.initialize());
        AtomicBoolean started = new AtomicBoolean();
        TempoService.builder()
                .notification(new Notification.Builder(sdk.context, "tempo").build())
                .destinationId("destination-1")
                .start(sdk.context, error -> {
                    // If this assertion fails, started stays false and the wait below fails
                    // instead.
                    assertNull(error);
                    started.set(true);
                });
        assertTrue(SdkTestSupport.waitFor(started::get, SdkTestSupport.TIMEOUT_MS));
        assertTrue(TempoService.isRunning(sdk.context));

        assertNull(reset());

        // Tempo update bodies may come first, so bodies are skipped until a tempoStop arrives;
        // take gives null once nothing more comes in time.
        String body = sdk.take(PointServer.TEMPO);
        while (body != null && !body.contains("\"eventType\":\"tempoStop\"")) body = sdk.take(PointServer.TEMPO);
        assertNotNull("no tempo stop", body);
        // A stop caused by reset carries the sdkLogout reason.
        assertTrue(body, body.contains("\"sdkLogout\""));
    }
}
