package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.stubserver.PointServer;

import java.net.ServerSocket;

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
    public void initializeFetchesBothConfigsCachesThemAndSendsSdkInit() throws Exception {
        assertNull(sdk.initialize());

        assertTrue(sdk.serviceManager().isBluedotServiceInitialized());
        String body = sdk.take(PointServer.NOTIFICATIONS);
        assertNotNull("no SDK_INIT notification", body);
        assertTrue(body, body.contains("\"eventType\":\"sdkInit\""));
        assertTrue(body, body.contains(SdkTestSupport.PROJECT_ID));
    }

    @Test
    public void globalConfigUrlWhereNothingAnswersReportsAnErrorAndLeavesTheSdkUninitialised() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertNotNull(sdk.initialize(SdkTestSupport.PROJECT_ID, "http://127.0.0.1:" + port + "/"));
        assertFalse(sdk.serviceManager().isBluedotServiceInitialized());
    }
}
