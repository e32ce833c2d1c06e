/*
 * Checks that rules restored from storage are refreshed when their stored expiry comes, not a full
 * validity period after loading. Rules are saved with an expiry 600 seconds from now, the pager is
 * started, and the test waits for RULE_DOWNLOAD_WORK to be scheduled. It then checks that the
 * work's initial delay is no more than 600,000 ms.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import au.com.melmeren.point.SdkTestSupport;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesRestoreTest {

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void restoredRulesAreRefreshedAtTheirStoredExpiryNotAFullValidityLater() {
        assertNull(sdk.initialize());
        // rules stored a day ago with a day's validity, 10 minutes of it left
        SdkPreferences.obtain(sdk.context).saveRules("{\"rulesSet\":" + SdkTestSupport.fixture("rule-set.json")
                + ",\"version\":{\"major\":16,\"minor\":1,\"patch\":0}}", System.currentTimeMillis() / 1000 + 600);

        // Starting the pager is what reads the stored rules and schedules the refresh.
        PageEngine.getInstance(sdk.context).getPager().start();

        AtomicReference<WorkInfo> refresh = new AtomicReference<>();
        assertTrue("no refresh", SdkTestSupport.waitFor(() -> {
            try {
                // forEach leaves the last WorkInfo of the unique work in refresh. A checked
                // exception from get is wrapped because the lambda cannot throw it.
                WorkManager.getInstance(sdk.context).getWorkInfosForUniqueWork("RULE_DOWNLOAD_WORK").get()
                        .forEach(refresh::set);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return refresh.get() != null;
        }, SdkTestSupport.TIMEOUT_MS));
        // An expiry 600 s ahead allows at most 600,000 ms of delay, since some time has passed
        // since the save.
        assertTrue(String.valueOf(refresh.get()), refresh.get().getInitialDelayMillis() <= 600_000);
    }
}
