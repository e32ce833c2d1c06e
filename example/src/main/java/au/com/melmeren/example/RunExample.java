/*
 * Drives HostApp through one zone entry and exit inside a Robolectric test and turns the outcome
 * into the process exit code. device prepares WorkManager, location permission and the location
 * provider, and starts PointServer with the sample project. It then steps the app, delivering
 * fixes through ShadowLocationServices and waiting for each expected line in heard. Every wait
 * goes through idleUntil, which pumps the main looper and releases network-bound work until its
 * condition holds or time runs out.
 */
package au.com.melmeren.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import au.com.melmeren.stublocation.ShadowLocationServices;
import au.com.melmeren.stubserver.PointServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs {@link HostApp} on a stand-in device: Robolectric for Android, {@link PointServer}
 * (stubs/server) for the SDK's server with the sample project under sample/, and
 * {@link ShadowLocationServices} (stubs/location) for Play services' location. This class plays
 * the device and its user: it starts WorkManager (work-testing's: Robolectric lacks the app
 * resources that the real one's start-up reads), turns location on and grants it, starts the
 * app, moves into the sample's zone and, after its checkout time, far out of it, and turns
 * watching off. The lines printed are the app's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
public class RunExample {

    /**
     * The same id registers the sample project with PointServer and is passed to onCreate, so the
     * app asks for the project the server holds.
     */
    private static final String PROJECT_ID = "3f6d2b8e-7a14-4c9e-b5d0-6e2a9c1f4b73";
    /** The sample zone's centre. */
    private static final double LAT = -37.8136, LNG = 144.9631;
    private static final long TIMEOUT_MS = 15_000;

    public static void main(String[] args) {
        // JUnitCore runs the single test, so the class can also start as a plain program.
        Result result = new JUnitCore().run(RunExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // the SDK's threads would keep the process running
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void device() throws Exception {
        Application device = RuntimeEnvironment.getApplication();
        // Set up before HostApp starts and before idleUntil calls WorkManager.getInstance.
        // SynchronousExecutor runs each piece of work on the thread that triggers it.
        WorkManagerTestInitHelper.initializeTestWorkManager(device, new Configuration.Builder()
                .setExecutor(new SynchronousExecutor()).build());
        // Granted before onCreate, so location permission is already held when geo-triggering
        // starts.
        shadowOf(device).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) device.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        PointServer server = new PointServer().start();
        // Added before onCreate, so the project exists by the time the app first contacts the
        // server.
        server.addProject(PROJECT_ID, sample("remote-config.json"), sample("rule-set.json"));
        try {
            HostApp app = new HostApp(device);
            app.onCreate(PROJECT_ID, server.globalConfigUrl());
            await(app, "zones", device, TIMEOUT_MS);
            // No fix is sent until ShadowLocationServices.callbacks holds at least one registered
            // callback.
            await(() -> !ShadowLocationServices.callbacks.isEmpty(), "no location updates requested", device, TIMEOUT_MS);

            long time = System.currentTimeMillis();
            ShadowLocationServices.deliver(ShadowLocationServices.fix(LAT, LNG, time));
            await(app, "entered", device, TIMEOUT_MS);
            // 1 km away, a fix each checkout time (60 s in the sample's remote config): the SDK
            // checks out once two of them miss the zone
            for (int i = 1; i <= 4 && !heard(app, "exited"); i++) {
                // Each fix comes 70 s after the last, which is more than the 60 s checkout time: i
                // = 1 stamps time + 70 000 ms and i = 2 stamps time + 140 000 ms.
                ShadowLocationServices.deliver(ShadowLocationServices.fix(LAT - 0.01, LNG, time + i * 70_000L));
                // A short wait that returns false instead of failing, so the loop can go on to the
                // next fix.
                idleUntil(() -> heard(app, "exited"), device, 1_500);
            }
            // Fails only if four fixes produced no "exited"; if the line is already there, this
            // returns at once.
            await(app, "exited", device, TIMEOUT_MS);

            app.stopWatching();
            await(app, "stopped", device, TIMEOUT_MS);
        } finally {
            server.stop();
        }
    }

    private static boolean heard(HostApp app, String prefix) {
        return app.heard.stream().anyMatch(line -> line.startsWith(prefix));
    }

    private static void await(HostApp app, String prefix, Application device, long timeoutMs) throws Exception {
        await(() -> heard(app, prefix), "the app heard no \"" + prefix + "\" but " + app.heard, device, timeoutMs);
    }

    private static void await(BooleanSupplier condition, String failure, Application device, long timeoutMs) throws Exception {
        if (!idleUntil(condition, device, timeoutMs)) throw new AssertionError(failure);
    }

    /**
     * Runs the device's main thread, and the work that waits for a network (the device has one),
     * until the condition holds; false if the time passes first.
     */
    private static boolean idleUntil(BooleanSupplier condition, Application device, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is tested before the clock, so a condition that already holds gives true
        // even with no time left.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
            // Enqueued work that waits for a network would never run under the test driver alone;
            // marking its constraints met lets it run.
            for (WorkInfo work : WorkManager.getInstance(device).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
                if (work.getConstraints().getRequiredNetworkType() != NetworkType.NOT_REQUIRED) {
                    WorkManagerTestInitHelper.getTestDriver(device).setAllConstraintsMet(work.getId());
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the wait as timed out instead of
                // throwing.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    private static String sample(String name) throws IOException {
        // Loads the file from sample/ at the classpath root; try-with-resources closes the stream.
        try (InputStream in = RunExample.class.getResourceAsStream("/sample/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
