/*
 * Checks that the receivers an app registers with LocalBroadcastManager get the SDK's broadcasts
 * in the order they were caused. One receiver is registered for service errors and one for
 * geo-trigger events. Both append what they get to a shared list. Five events are then raised
 * without initialising: rejected custom metadata, a zone update, an entry, an exit, and a
 * TempoTrackingService started with no notification. The test waits for the list to fill and
 * checks each slot by index.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.point.BDTempoError;
import au.com.melmeren.point.CustomEventMetaDataSetError;
import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.point.net.engine.event.AppInfo;
import au.com.melmeren.point.net.engine.event.DeviceInfo;
import au.com.melmeren.point.net.engine.event.GeoTriggerEvent;
import au.com.melmeren.point.net.engine.event.NotificationType;
import au.com.melmeren.point.net.engine.event.NotificationZoneInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

/** The receivers an app extends and registers get the SDK's service-error and geo-trigger broadcasts (Tempo's: TempoTest). */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private SdkTestSupport sdk;
    /**
     * The index checks below rely on this list keeping broadcast arrival order, so events must be
     * raised in the same order they are asserted.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    private GeoTriggerEvent event(NotificationType type) {
        // Builds a geo-trigger event of the given type for this app's package with random ids and
        // a zone named "Office". The entry receiver records that name and the exit receiver
        // records the trigger chain id.
        AppInfo app = new AppInfo(sdk.context.getPackageName(), "1", Collections.emptyMap(), "23", "35", "34", "16.1.0");
        return new GeoTriggerEvent(type, app, Collections.emptyList(), UUID.randomUUID(), UUID.randomUUID(),
                new DeviceInfo(), UUID.randomUUID(), new NotificationZoneInfo(UUID.randomUUID(), "Office", Collections.emptyMap()));
    }

    @Test
    public void appReceiversGetServiceErrorsAndGeoTriggerEvents() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(sdk.context);
        broadcasts.registerReceiver(new BluedotServiceReceiver() {
            @Override
            public void onBluedotServiceError(BDError error, Context context) {
                received.add(error);
            }
        }, new IntentFilter(BluedotServiceReceiver.ACTION_BLUEDOT_SERVICE));
        broadcasts.registerReceiver(new GeoTriggeringEventReceiver() {
            @Override
            public void onZoneInfoUpdate(List<ZoneInfo> zoneInfos, Context context) {
                received.add(zoneInfos);
            }

            @Override
            public void onZoneEntryEvent(GeoTriggerEvent entryEvent, Context context) {
                received.add("entry " + entryEvent.getZoneInfo().getName());
            }

            @Override
            public void onZoneExitEvent(GeoTriggerEvent exitEvent, Context context) {
                received.add("exit " + exitEvent.getTriggerChainId());
            }
        }, new IntentFilter(GeoTriggeringEventReceiver.ACTION_GEOTRIGGER));
        ServiceManager serviceManager = sdk.serviceManager();

        Map<String, String> tooMuch = new HashMap<>();
        // 21 entries are more than setCustomEventMetaData accepts, so the call reports a
        // CustomEventMetaDataSetError through the service receiver instead of storing the map.
        for (int i = 0; i < 21; i++) tooMuch.put("key" + i, "value");
        serviceManager.setCustomEventMetaData(tooMuch);
        // A mutable ArrayList is passed so the list handed to onZoneInfoUpdate can be compared
        // with it by equals.
        ArrayList<ZoneInfo> zones = new ArrayList<>(List.of(
                new ZoneInfo("zone-1", "Office", true, null, new HashSet<>(), true, null, null)));
        serviceManager.setZoneInfos(zones);
        // The worker sends the entry and exit broadcasts, which arrive as the third and fourth
        // items.
        ServiceManagerWorker worker = ServiceManagerWorker.obtainInstance(sdk.context);
        worker.sendZoneEntry(event(NotificationType.ENTRY));
        GeoTriggerEvent exit = event(NotificationType.EXIT);
        worker.sendZoneExit(exit);
        // the Tempo service restarted without its notification stops with a service error
        ShadowService tempo = shadowOf(Robolectric.buildService(TempoTrackingService.class,
                new Intent(sdk.context, TempoTrackingService.class)).create().startCommand(0, 1).get());

        // waitFor polls until at least five items arrive or the timeout passes. The exact-size
        // check after it catches any extra broadcast.
        assertTrue(SdkTestSupport.waitFor(() -> received.size() >= 5, SdkTestSupport.TIMEOUT_MS));
        assertEquals(5, received.size());
        assertTrue(String.valueOf(received.get(0)), received.get(0) instanceof CustomEventMetaDataSetError);
        assertEquals(zones, received.get(1));
        assertEquals("Office", ((ZoneInfo) ((List<?>) received.get(1)).get(0)).getZoneName());
        assertEquals("entry Office", received.get(2));
        assertEquals("exit " + exit.getTriggerChainId(), received.get(3));
        assertTrue(String.valueOf(received.get(4)), received.get(4) instanceof BDTempoError);
        // Started without a foreground notification, the service stops itself and never shows one,
        // and it also broadcasts the BDTempoError that arrives last.
        assertTrue(tempo.isStoppedBySelf());
        assertNull(tempo.getLastForegroundNotification());
    }
}
