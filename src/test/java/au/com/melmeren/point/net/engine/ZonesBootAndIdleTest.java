/*
 * Robolectric tests that drive the SDK end to end against a stub server, covering zones from
 * downloaded rules, the boot receiver and idle-mode logging. Each test first gets a fresh
 * SdkTestSupport, which supplies the context, the server and the service manager. The start helper
 * initialises the SDK and starts geo-triggering. startWithRules then feeds a location fix and
 * forces the queued rule download through WorkManager's test driver, so zones exist before a test
 * asserts on them. Work runs only when the driver marks it ready, which is why helpers poll with
 * waitFor before asserting.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.stubserver.PointServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ZonesBootAndIdleTest {

    /**
     * Rebuilt before every test and closed after it, so no state carries from one test to the
     * next.
     */
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    /**
     * Reads the service manager's list on each call. A rule refresh replaces the list, so callers
     * must not keep a copy.
     */
    private List<ZoneInfo> zones() {
        return sdk.serviceManager().getZonesAndFences();
    }

    /** Initialises and starts geo-triggering with the given notification: answered, GEO_TRIGGER_START sent. */
    private void start(Notification notification) {
        // A null result from initialize means no error was reported.
        assertNull(sdk.initialize());
        // Both location permissions must be granted before the start call.
        shadowOf((Application) sdk.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The sentinel value proves the callback ran. It can only become null if the callback
        // stored null, which is the success answer.
        AtomicReference<Object> result = new AtomicReference<>("not answered");
        // The number is passed through to the service as is.
        GeoTriggeringService.start(sdk.context, 7, notification, result::set);
        // Checks that the callback fired before start returned and that it reported no error.
        assertNull(result.get());
        // Joins two request bodies taken from the server's notifications endpoint, because the
        // start event may come in either of them.
        String bodies = sdk.take(PointServer.NOTIFICATIONS) + sdk.take(PointServer.NOTIFICATIONS);
        assertTrue(bodies, bodies.contains("\"eventType\":\"geoTriggerStart\""));
    }

    /** Starts as periodic work and hands PageEngine a fix as the fused provider does; the rules come. */
    private void startWithRules() throws Exception {
        // Passing no notification starts without a foreground notification.
        start(null);
        Location location = new Location("fused");
        location.setLatitude(-37.8236);
        location.setLongitude(144.9631);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // A fix must reach PageEngine before a rule download is queued; runRuleDownload waits for
        // that work to appear.
        PageEngine.getInstance(sdk.context).requestLocation(SdkPreferences.obtain(sdk.context), location);
        runRuleDownload();
        // The download completes on the work manager's thread, so the test polls until the zone
        // list is filled.
        assertTrue("no zones", SdkTestSupport.waitFor(() -> !zones().isEmpty(), SdkTestSupport.TIMEOUT_MS));
    }

    /** Lets the next enqueued rule download run now, as if its delay had passed on a network. */
    private void runRuleDownload() throws Exception {
        // Filled inside the poll, and the poll stops on the first pass that finds any queued rule
        // download.
        List<WorkInfo> enqueued = new ArrayList<>();
        assertTrue("no rule download", SdkTestSupport.waitFor(() -> {
            try {
                // Only ENQUEUED work is collected. Work that is already running or finished needs
                // nothing from the test driver.
                for (WorkInfo info : WorkManager.getInstance(sdk.context).getWorkInfosByTag("rule_download").get()) {
                    if (info.getState() == WorkInfo.State.ENQUEUED) enqueued.add(info);
                }
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so a failed future lookup is
                // rethrown unchecked and ends the wait.
                throw new IllegalStateException(e);
            }
            return !enqueued.isEmpty();
        }, SdkTestSupport.TIMEOUT_MS));
        // Under the test driver, enqueued work runs only once both its constraints and its initial
        // delay are marked as met.
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(sdk.context);
        for (WorkInfo info : enqueued) {
            driver.setAllConstraintsMet(info.getId());
            driver.setInitialDelayMet(info.getId());
        }
    }

    /**
     * Disabling a zone must show at once on the ZoneInfo already held, and must still hold after a
     * refresh swaps in new ZoneInfo objects.
     */
    @Test
    public void theZonesOfTheRulesAreBroadcastListedAndDisabledByTheAppAcrossARuleRefresh() throws Exception {
        // The receiver is registered before the rules arrive so that it catches the broadcast sent
        // with them.
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(sdk.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("io.bluedot.point.GEOTRIGGER"));
        startWithRules();
        ServiceManager serviceManager = sdk.serviceManager();
        // The single zone comes from the fixture rule set served by the stub server.
        ZoneInfo zone = zones().get(0);
        assertEquals("zone-1", zone.getZoneId());
        assertEquals("Office", zone.getZoneName());
        assertEquals("fence-1", zone.getFences().iterator().next().getId());
        assertTrue(broadcasts.stream().anyMatch(intent -> "zoneInfo".equals(intent.getStringExtra("zoneInfo"))));
        assertFalse(serviceManager.isZoneDisabledByApplication("zone-1"));

        serviceManager.setZoneDisableByApplication("zone-1", true);

        assertTrue(serviceManager.isZoneDisabledByApplication("zone-1"));
        // The flag shows on the ZoneInfo object obtained before the call, not only through the
        // manager.
        assertFalse(zone.isZoneEnabled());

        // the rules' refresh builds a new list, where the zone stays disabled
        runRuleDownload();
        // Identity comparison: the refresh counts as done only when the first entry is a different
        // object.
        assertTrue("no refresh", SdkTestSupport.waitFor(() -> zones().get(0) != zone, SdkTestSupport.TIMEOUT_MS));
        assertFalse(zones().get(0).isZoneEnabled());

        serviceManager.setZoneDisableByApplication("zone-1", false);

        assertFalse(serviceManager.isZoneDisabledByApplication("zone-1"));
        // Re-enabling reaches the list built by the refresh, not only the zone held earlier.
        assertTrue(zones().get(0).isZoneEnabled());
    }

    /**
     * Starting with a notification selects background mode. That mode enables the boot receiver,
     * and after a boot the receiver restarts the service with the background flag.
     */
    @Test
    public void inBackgroundModeTheBootReceiverIsEnabledAndRestartsTheServiceSticky() {
        ComponentName boot = new ComponentName(sdk.context, BluedotBootReceiver.class);
        PackageManager packageManager = sdk.context.getPackageManager();
        // The receiver is not enabled until start runs.
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(boot));

        start(new Notification.Builder(sdk.context, "geo").build());

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(boot));
        ShadowApplication application = shadowOf((Application) sdk.context);
        // Clears the service started by start, so the next started service can only be the
        // receiver's restart.
        application.clearStartedServices();
        new BluedotBootReceiver().onReceive(sdk.context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent restart = application.getNextStartedService();
        assertNotNull("no service started", restart);
        assertEquals(BlueDotPointService.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries background mode, so the service resumes in the mode it was
        // started in.
        assertTrue(restart.getBooleanExtra("background_mode", false));
        BlueDotPointService service = Robolectric.buildService(BlueDotPointService.class, restart).create().get();
        // A sticky start asks the platform to recreate the service if it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(restart, 0, 1));
        assertTrue(SessionManager.serviceActive);
    }

    /**
     * Idle-mode changes reach the session log only while the service runs. After the stopped
     * broadcast the receiver no longer writes to it.
     */
    @Test
    public void whileTheServiceRunsEachIdleModeChangeIsWrittenToTheSessionLog() throws Exception {
        // Session logging is off in the fixture config, so it is switched on here. Otherwise
        // nothing would be written and the first assertion could not pass.
        sdk.server.addProject(SdkTestSupport.PROJECT_ID, SdkTestSupport.fixture("remote-config.json")
                .replace("\"applicationLoggingEnabled\": false", "\"applicationLoggingEnabled\": true"),
                SdkTestSupport.fixture("rule-set.json"));
        startWithRules();
        PowerManager powerManager = sdk.context.getSystemService(PowerManager.class);

        // The shadow state has to change before the broadcast, because the logged value is read
        // from the power manager.
        shadowOf(powerManager).setIsDeviceIdleMode(true);
        sdk.context.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        // Runs the queued main-thread work so the broadcast is handled before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sessionLog().contains("Device idle mode: true"));

        // the service stops: later changes are not heard
        LocalBroadcastManager.getInstance(sdk.context).sendBroadcast(new Intent("bluedot_point_service_stopped"));
        // The stop broadcast has to be processed before the next idle change is sent, or the
        // receiver would still be listening.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(powerManager).setIsDeviceIdleMode(false);
        sdk.context.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sessionLog().contains("Device idle mode: false"));
    }

    /**
     * Joins every file in the bluelogs folder into one string, so a match can be found whichever
     * file holds the line.
     */
    private String sessionLog() throws Exception {
        StringBuilder log = new StringBuilder();
        // listFiles returns null when the folder does not exist, and that is treated as an empty
        // log.
        File[] files = new File(sdk.context.getExternalFilesDir(null), "bluelogs").listFiles();
        for (File file : files == null ? new File[0] : files) log.append(Files.readString(file.toPath()));
        return log.toString();
    }
}
