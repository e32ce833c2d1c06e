/*
 * Robolectric tests of SDK initialisation against the stub server that SdkTestSupport runs, with a
 * fresh support object built before each test and closed after it. Each test calls
 * sdk.initialize(), which answers null on success or a BDError. It then checks the ServiceManager
 * state, the stored preferences and cache, and what the server received. Failure cases use the
 * server's failNext to make one path answer with a chosen status, so only that step of
 * initialisation fails.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.BDRemoteConfigError;
import au.com.melmeren.point.InvalidProjectIdError;
import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.stubserver.PointServer;

import java.net.ServerSocket;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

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
    public void initializeFetchesBothConfigsCachesThemAndSendsSdkInitWithTheInstallRefAndSdkVersion() throws Exception {
        sdk.server.addProject(SdkTestSupport.PROJECT_ID,
                SdkTestSupport.fixture("remote-config.json").replace("86400", "3600"),
                SdkTestSupport.fixture("rule-set.json"));
        assertFalse(sdk.serviceManager().isBluedotServiceInitialized());
        String installRef = sdk.serviceManager().getInstallRef();
        // UUID.fromString throws on a malformed string, so this line asserts that the install
        // reference is a UUID even before initialisation.
        UUID.fromString(installRef);
        assertNull(sdk.initialize());

        assertTrue(sdk.serviceManager().isBluedotServiceInitialized());
        // Initialisation keeps the install reference it found, so the installRef expected in the
        // sdkInit body below is the one read before the call.
        assertEquals(installRef, sdk.serviceManager().getInstallRef());
        SdkPreferences preferences = SdkPreferences.obtain(sdk.context);
        assertEquals(sdk.server.baseUrl(), preferences.getNotificationUrl());
        // The remote config URL is stored as the server base plus "config/", while the
        // notification URL is the base itself.
        assertEquals(sdk.server.baseUrl() + "config/", String.valueOf(preferences.getRemoteConfigUrl()));
        assertEquals(3600, RemoteConfigCache.load(sdk.context).getRemoteConfigUpdateInterval());
        // take waits for the next body posted to the notifications endpoint and gives null if none
        // arrives in time.
        String body = sdk.take(PointServer.NOTIFICATIONS);
        assertNotNull("no SDK_INIT notification", body);
        assertTrue(body, body.contains("\"eventType\":\"sdkInit\""));
        assertTrue(body, body.contains("\"projectId\":\"" + SdkTestSupport.PROJECT_ID + "\""));
        assertTrue(body, body.contains("\"installRef\":\"" + installRef + "\""));
        assertTrue(body, body.contains("\"sdkVersion\":\"" + sdk.serviceManager().getSdkVersion() + "\""));

        // the cached config outlives the process
        SdkTestSupport.dropSingletons();
        // Reading the initialised flag and the interval after the singletons are dropped proves
        // both come from storage, not from memory.
        assertTrue(sdk.serviceManager().isBluedotServiceInitialized());
        assertEquals(3600, RemoteConfigCache.load(sdk.context).getRemoteConfigUpdateInterval());
    }

    @Test
    public void settingsOpenedFromADeviceProtectedContextStay() {
        // Preferences opened through a device-protected storage context must still hold the API
        // key once every singleton has been rebuilt.
        Context deviceContext = sdk.context.createDeviceProtectedStorageContext();
        SdkPreferences.obtain(deviceContext).setApiKey(SdkTestSupport.PROJECT_ID);

        SdkTestSupport.dropSingletons();

        assertEquals(SdkTestSupport.PROJECT_ID, SdkPreferences.obtain(deviceContext).getApiKey());
    }

    @Test
    public void initializingTwiceAnswersTheSecondCallWithAFatalAuthenticationError() {
        assertNull(sdk.initialize());

        // A second initialize on an initialised SDK is refused with a fatal BDAuthenticationError,
        // and the SDK stays initialised.
        BDError error = sdk.initialize();

        assertTrue(String.valueOf(error), error instanceof BDAuthenticationError);
        assertTrue(error.isFatal());
        assertTrue(sdk.serviceManager().isBluedotServiceInitialized());
    }

    @Test
    public void globalConfigFailuresAnswerWithAnAuthenticationErrorAndLeaveTheSdkUninitialised() throws Exception {
        // unknown project: 404
        BDError unknown = sdk.initialize(UUID.randomUUID().toString(), sdk.server.globalConfigUrl());
        // A random project id is unknown to the stub server, which answers 404, and that maps to
        // InvalidProjectIdError.
        assertTrue(String.valueOf(unknown), unknown instanceof InvalidProjectIdError);

        // another refusal: a plain authentication error, not an invalid project
        String path = "/global/" + SdkTestSupport.PROJECT_ID + ".json";
        // A 403 on the project's global config path gives a plain authentication error rather than
        // the invalid-project one.
        sdk.server.failNext(path, 403, 1);
        BDError refused = sdk.initialize();
        assertTrue(String.valueOf(refused), refused instanceof BDAuthenticationError);
        assertFalse(refused instanceof InvalidProjectIdError);

        // an answer without the URLs
        sdk.server.failNext(path, 200, 1);
        assertTrue(sdk.initialize() instanceof BDAuthenticationError);

        // nothing answers
        int port;
        // Binding port 0 picks a free port and the try block closes it again, so nothing listens
        // there and the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertTrue(sdk.initialize(SdkTestSupport.PROJECT_ID, "http://127.0.0.1:" + port + "/")
                instanceof BDAuthenticationError);

        assertFalse(sdk.serviceManager().isBluedotServiceInitialized());
        // A zero timeout checks that no sdkInit was queued by any of the four failed attempts.
        assertNull(sdk.server.take(PointServer.NOTIFICATIONS, 0, TimeUnit.MILLISECONDS));
    }

    @Test
    public void remoteConfigFailureAnswersWithARemoteConfigErrorAndSendsNoSdkInit() throws Exception {
        // The global config succeeds here and only the remote config request answers 500, so
        // initialisation fails at its second fetch.
        sdk.server.failNext("/config/remoteconfig", 500, 1);

        BDError error = sdk.initialize();

        assertTrue(String.valueOf(error), error instanceof BDRemoteConfigError);
        assertFalse(sdk.serviceManager().isBluedotServiceInitialized());
        // Waiting 500 ms gives a late sdkInit time to show up before its absence is asserted.
        assertNull(sdk.server.take(PointServer.NOTIFICATIONS, 500, TimeUnit.MILLISECONDS));
    }
}
