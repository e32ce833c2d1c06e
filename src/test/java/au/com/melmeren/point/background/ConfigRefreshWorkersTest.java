/*
 * Tests the SDK's config refresh work against the stub server: scheduled unique work is released
 * through WorkManager's TestDriver, and workers are also run directly to check their Result. Each
 * test checks what a refresh leaves in the remote config cache, in the stored endpoints or in the
 * broadcast error.
 */
package au.com.melmeren.point.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.point.net.engine.BDError;
import au.com.melmeren.point.net.engine.RemoteConfigCache;
import au.com.melmeren.point.net.engine.SdkPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigRefreshWorkersTest {

    /**
     * An endpoint unlike any the server hands out, so a test can tell when a refresh has replaced
     * it.
     */
    private static final String STALE = "http://127.0.0.1:1/";

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    /** Lets the pending work of that unique name run, as WorkManager would once its time and network come. */
    private void runScheduled(String uniqueWork) throws Exception {
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(sdk.context);
        for (WorkInfo info : WorkManager.getInstance(sdk.context).getWorkInfosForUniqueWork(uniqueWork).get()) {
            // Only ENQUEUED entries are released: one-time work also has its initial delay marked
            // as met, and every entry has its constraints marked as met so that WorkManager may
            // run it.
            if (info.getState() != WorkInfo.State.ENQUEUED) continue;
            if (info.getPeriodicityInfo() == null) driver.setInitialDelayMet(info.getId());
            driver.setAllConstraintsMet(info.getId());
        }
    }

    private ListenableWorker.Result run(Class<? extends ListenableWorker> worker) throws Exception {
        // Builds the worker directly, outside WorkManager scheduling, and blocks on startWork
        // until it yields its Result.
        return TestListenableWorkerBuilder.from(sdk.context, worker).build().startWork().get();
    }

    @Test
    public void scheduledRemoteConfigRefreshCachesTheServersNewConfig() throws Exception {
        assertNull(sdk.initialize());
        // Serves a changed config in which every 86400 in the fixture text becomes 3600, so the
        // cached interval shows which config was fetched last.
        sdk.server.addProject(SdkTestSupport.PROJECT_ID,
                SdkTestSupport.fixture("remote-config.json").replace("86400", "3600"),
                SdkTestSupport.fixture("rule-set.json"));

        runScheduled("remote_config");

        assertTrue(SdkTestSupport.waitFor(
                () -> RemoteConfigCache.load(sdk.context).getRemoteConfigUpdateInterval() == 3600,
                SdkTestSupport.TIMEOUT_MS));
    }

    @Test
    public void scheduledGlobalConfigRefreshStoresTheServersEndpoints() throws Exception {
        assertNull(sdk.initialize());
        SdkPreferences preferences = SdkPreferences.obtain(sdk.context);
        // Overwrites the three endpoints so that the refresh has to write each of them again.
        preferences.setPointUrl(STALE);
        preferences.setNotificationUrl(STALE);
        preferences.setRemoteConfigUrl(STALE);

        runScheduled("GLOBAL_CONFIG_WORK");

        // the three are stored in this order
        assertTrue(SdkTestSupport.waitFor(
                () -> (sdk.server.baseUrl() + "config/").equals(String.valueOf(preferences.getRemoteConfigUrl())),
                SdkTestSupport.TIMEOUT_MS));
        // The expected endpoints come from the server's base URL: point/ for points, the bare base
        // URL for notifications, and config/ for remote config.
        assertEquals(sdk.server.baseUrl() + "point/", preferences.getPointUrl());
        assertEquals(sdk.server.baseUrl(), preferences.getNotificationUrl());
    }

    @Test
    public void remoteConfigWorkerFailsWithoutSettingsAndRetriesAFailedFetchKeepingTheCache() throws Exception {
        // Before initialize, the worker has no stored settings to work with and reports failure.
        assertEquals(ListenableWorker.Result.failure(), run(RemoteConfigWorker.class));

        assertNull(sdk.initialize());
        sdk.server.addProject(SdkTestSupport.PROJECT_ID,
                SdkTestSupport.fixture("remote-config.json").replace("86400", "3600"),
                SdkTestSupport.fixture("rule-set.json"));
        // Only the next remote config request fails, with status 500.
        sdk.server.failNext("/config/remoteconfig", 500, 1);

        assertEquals(ListenableWorker.Result.retry(), run(RemoteConfigWorker.class));
        // The cache still holds 86400 from the fetch during initialize, so a failed refresh leaves
        // the cached config untouched.
        assertEquals(86400, RemoteConfigCache.load(sdk.context).getRemoteConfigUpdateInterval());
    }

    @Test
    public void globalConfigRefreshRefusedReportsAFatalErrorToTheAppAndResetsTheSdk() throws Exception {
        assertNull(sdk.initialize());
        AtomicReference<BDError> reported = new AtomicReference<>();
        // LocalBroadcastManager delivers on the main looper, so waitFor's idling lets this
        // receiver run; the AtomicReference carries the error out of it.
        LocalBroadcastManager.getInstance(sdk.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.set(intent.getParcelableExtra("serviceError"));
            }
        }, new IntentFilter("io.bluedot.point.SERVICE"));
        // The next global config request is refused with status 403.
        sdk.server.failNext("/global/" + SdkTestSupport.PROJECT_ID + ".json", 403, 1);

        // Even a refused refresh ends in success; the failure reaches the app only as the
        // broadcast error.
        assertEquals(ListenableWorker.Result.success(), run(GlobalConfigRefreshWorker.class));

        assertTrue(SdkTestSupport.waitFor(() -> reported.get() != null
                && !sdk.serviceManager().isBluedotServiceInitialized(), SdkTestSupport.TIMEOUT_MS));
        assertTrue(reported.get() instanceof BDAuthenticationError);
        assertTrue(reported.get().isFatal());
    }
}
