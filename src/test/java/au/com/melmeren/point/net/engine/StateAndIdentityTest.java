package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.stubserver.PointServer;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateAndIdentityTest {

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
    public void stateAndIdentityMatchWhatTheSdkSendsToTheServer() {
        ServiceManager serviceManager = sdk.serviceManager();
        assertFalse(serviceManager.isBluedotServiceInitialized());
        String installRef = serviceManager.getInstallRef();
        UUID.fromString(installRef);

        assertNull(sdk.initialize());

        assertTrue(serviceManager.isBluedotServiceInitialized());
        assertEquals(installRef, serviceManager.getInstallRef());
        String body = sdk.take(PointServer.NOTIFICATIONS);
        assertNotNull(body);
        assertTrue(body, body.contains("\"installRef\":\"" + installRef + "\""));
        assertTrue(body, body.contains("\"sdkVersion\":\"" + serviceManager.getSdkVersion() + "\""));
    }
}
