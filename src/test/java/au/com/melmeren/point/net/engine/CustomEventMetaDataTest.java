/*
 * Checks the size limit on custom event metadata. A map of twenty entries is stored and serialised
 * inside the SDK_INIT notification. A map of twenty-one is refused: the earlier map stays in place
 * and a CustomEventMetaDataSetError is broadcast on the service action. entries() builds ordered
 * maps, so the key order in the JSON is predictable.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.point.CustomEventMetaDataSetError;
import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.stubserver.PointServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEventMetaDataTest {

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    private static Map<String, String> entries(int count) {
        // LinkedHashMap keeps the keys in insertion order, key0 to keyN-1, which the JSON prefix
        // and suffix checks rely on.
        Map<String, String> metaData = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) metaData.put("key" + i, "value" + i);
        return metaData;
    }

    @Test
    public void twentyEntriesAreKeptAndSentInsideTheNotifications() {
        // The metadata is set before initialize, so it must survive initialization and be sent
        // with the first notification.
        sdk.serviceManager().setCustomEventMetaData(entries(20));

        assertNull(sdk.initialize());

        assertEquals(entries(20), sdk.serviceManager().getCustomEventMetaData());
        String body = sdk.take(PointServer.NOTIFICATIONS);
        assertNotNull("no SDK_INIT notification", body);
        // key0 opening the object and key19 closing it shows all twenty entries were sent in
        // order.
        assertTrue(body, body.contains("\"customEventMetaData\":{\"key0\":\"value0\","));
        assertTrue(body, body.contains("\"key19\":\"value19\"}"));
    }

    @Test
    public void moreThanTwentyEntriesKeepThePreviousMetaDataAndBroadcastAServiceError() {
        List<BDError> errors = new ArrayList<>();
        // The receiver is registered before the refused call, so an error broadcast that arrives
        // during that call is not missed.
        LocalBroadcastManager.getInstance(sdk.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getParcelableExtra("serviceError"));
            }
        }, new IntentFilter("io.bluedot.point.SERVICE"));
        Map<String, String> previous = Collections.singletonMap("customer", "42");
        sdk.serviceManager().setCustomEventMetaData(previous);

        // Twenty-one is one over the limit; the call returns normally, but the map is not applied.
        sdk.serviceManager().setCustomEventMetaData(entries(21));

        assertEquals(previous, sdk.serviceManager().getCustomEventMetaData());
        // The error arrives asynchronously, hence the polling.
        assertTrue(SdkTestSupport.waitFor(() -> !errors.isEmpty(), SdkTestSupport.TIMEOUT_MS));
        assertTrue(String.valueOf(errors), errors.get(0) instanceof CustomEventMetaDataSetError);
    }
}
