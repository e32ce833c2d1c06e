/*
 * Checks that BlueDotPointService, started by the boot receiver, goes to the foreground with the
 * notification and id that the app set, and stays in the background without them.
 * bootAndStartService sends BOOT_COMPLETED to the receiver, takes the service intent it started
 * from the shadow application, and drives the service through create and startCommand. The service
 * is kept in a field so tearDown can send it STOP before the SDK closes.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import au.com.melmeren.point.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

/** What the location service shows once the app has set its foreground notification; the service is started after boot. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundNotificationTest {

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    private BlueDotPointService service;

    @After
    public void tearDown() {
        service.onStartCommand(new Intent("STOP"), 0, 2); // ends the session that the start began
        sdk.close();
    }

    private ShadowService bootAndStartService() {
        new BluedotBootReceiver().onReceive(sdk.context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver must have started exactly this service, which is the next recorded start.
        Intent started = shadowOf((Application) sdk.context).getNextStartedService();
        assertEquals(BlueDotPointService.class.getName(), started.getComponent().getClassName());
        // Start id 1 is used here, and tearDown's STOP uses 2.
        service = Robolectric.buildService(BlueDotPointService.class, started).create().startCommand(0, 1).get();
        return shadowOf(service);
    }

    @Test
    public void locationServiceShowsTheAppsNotificationUnderItsId() {
        assertNull(sdk.initialize());
        Notification notification = new Notification.Builder(sdk.context, "location").build();
        // The notification and id are set after initialize and before the boot, so the service
        // start picks them up.
        sdk.serviceManager().setForegroundServiceNotification(notification, true);
        sdk.serviceManager().setNotificationIDResourceID(77);

        ShadowService service = bootAndStartService();

        assertSame(notification, service.getLastForegroundNotification());
        // The id comes from setNotificationIDResourceID.
        assertEquals(77, service.getLastForegroundNotificationId());
    }

    @Test
    public void withoutANotificationTheServiceStaysInTheBackground() {
        assertNull(sdk.initialize());

        assertNull(bootAndStartService().getLastForegroundNotification());
    }
}
