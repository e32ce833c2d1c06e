/*
 * Configures the geo-triggering SDK for a host app and records everything it reports. onCreate
 * sets up the ServiceManager singleton, registers ZoneEvents and ServiceErrors with the local
 * broadcast manager and calls initialize. Only the success path of that callback starts
 * GeoTriggeringService. Every listener, receiver and callback sends its text through say, which
 * prints it and appends it to heard, the state a caller polls.
 */
package au.com.melmeren.example;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.point.net.engine.BDError;
import au.com.melmeren.point.net.engine.BluedotServiceReceiver;
import au.com.melmeren.point.net.engine.GeoTriggeringEventReceiver;
import au.com.melmeren.point.net.engine.GeoTriggeringService;
import au.com.melmeren.point.net.engine.ServiceManager;
import au.com.melmeren.point.net.engine.ZoneInfo;
import au.com.melmeren.point.net.engine.event.GeoTriggerEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * A host app's part of using the SDK, through its public calls only. When the app starts it sets
 * its foreground notification and that notification's id (the SDK keeps them in memory, so a
 * restart after boot shows them only if the app has set them), its custom event metadata and its
 * receivers, then initialises the SDK and, once it is ready, starts geo-triggering. It prints
 * what its listeners and receivers get.
 */
public class HostApp {

    /**
     * Given both to setNotificationIDResourceID and to GeoTriggeringService.start, so the two
     * calls name the same notification.
     */
    static final int NOTIFICATION_ID = 7;

    private final Context context;
    /** What the app heard from the SDK, a line each, in order. */
    final List<String> heard = new CopyOnWriteArrayList<>();

    public HostApp(Context context) {
        this.context = context;
    }

    /** The app starts. */
    public void onCreate(String projectId, String globalConfigUrl) {
        ServiceManager sdk = ServiceManager.getInstance(context);
        // The channel is created before the notification built on "zones" below, which needs the
        // channel to exist before it can be shown.
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("zones", "Zones", NotificationManager.IMPORTANCE_LOW));
        sdk.setForegroundServiceNotification(new Notification.Builder(context, "zones")
                .setSmallIcon(android.R.drawable.ic_dialog_map).setContentTitle("Watching your zones").build(), false);
        sdk.setNotificationIDResourceID(NOTIFICATION_ID);
        sdk.setCustomEventMetaData(Map.of("customerTier", "gold"));

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        // Both receivers are registered before initialize, so zone and error broadcasts sent once
        // the SDK is ready already have a receiver.
        broadcasts.registerReceiver(new ZoneEvents(), new IntentFilter(GeoTriggeringEventReceiver.ACTION_GEOTRIGGER));
        broadcasts.registerReceiver(new ServiceErrors(), new IntentFilter(BluedotServiceReceiver.ACTION_BLUEDOT_SERVICE));

        // A non-null error ends the callback early, so geo-triggering is only started after a
        // successful initialize.
        sdk.initialize(projectId, globalConfigUrl, error -> {
            if (error != null) {
                say("initialize failed: " + error.getReason());
                return;
            }
            say("ready");
            GeoTriggeringService.start(context, NOTIFICATION_ID, null, startError ->
                    say(startError == null ? "geo-triggering started" : "geo-triggering failed: " + startError.getReason()));
        });
    }

    /** The user turns zone watching off. */
    public void stopWatching() {
        // Reports "stopped" on success, which is the line RunExample waits for, or else the stop
        // error's reason.
        GeoTriggeringService.stop(context, error -> say(error == null ? "stopped" : "stop failed: " + error.getReason()));
    }

    /**
     * Callbacks may run while another thread reads heard; because heard is a CopyOnWriteArrayList,
     * a reader can iterate it while an add happens.
     */
    private void say(String line) {
        System.out.println(line);
        heard.add(line);
    }

    /**
     * Inner rather than static, because its callbacks call the enclosing app's say.
     */
    class ZoneEvents extends GeoTriggeringEventReceiver {
        @Override
        public void onZoneInfoUpdate(List<ZoneInfo> zoneInfos, Context context) {
            // Builds one line for all zones. Zones A with one fence and B with two give "zones: A
            // (1 fence), B (2 fence)", and an empty list gives "zones: ".
            say("zones: " + zoneInfos.stream().map(zone -> zone.getZoneName() + " (" + zone.getFences().size() + " fence)")
                    .collect(Collectors.joining(", ")));
        }

        @Override
        public void onZoneEntryEvent(GeoTriggerEvent entryEvent, Context context) {
            say("entered " + entryEvent.getZoneInfo().getName());
        }

        @Override
        public void onZoneExitEvent(GeoTriggerEvent exitEvent, Context context) {
            say("exited " + exitEvent.getZoneInfo().getName());
        }
    }

    class ServiceErrors extends BluedotServiceReceiver {
        @Override
        public void onBluedotServiceError(BDError error, Context context) {
            say("service error: " + error.getReason());
        }
    }
}
