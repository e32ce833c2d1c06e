/*
 * Ties the hosting Android service's lifecycle to the location engine and brackets each session
 * with log lines. Building the singleton marks the service active and starts ControlEngine at
 * once. `onServiceStarted` promotes the service to the foreground and opens a session, logging the
 * battery level and registering a receiver for later changes. Ending a session unregisters that
 * receiver, cancels the notification work and retries, and shuts ControlEngine down. The static
 * `serviceActive` flag is shared with ControlEngine, which also sets it when its engines start.
 */
package au.com.melmeren.point.net.engine;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import au.com.melmeren.point.BDGeoTriggerError;
import au.com.melmeren.point.SdkUtils;
import au.com.melmeren.point.background.BackgroundNotificationManager;
import au.com.melmeren.point.background.NotificationRetryScheduler;

final class SessionManager {
    private static SessionManager instance;
    private final ControlEngine engine;
    private Context context;
    private BroadcastReceiver batteryReceiver;
    /**
     * Set true by the constructor, by service start and resume, and by ControlEngine. Only
     * `clearState` sets it back to false.
     */
    static boolean serviceActive;
    static boolean foregroundRequested;
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }
    /**
     * Dropping the instance makes the next `getInstance` build a new manager, which starts
     * ControlEngine again.
     */
    private static void clearState() {
        serviceActive = false;
        instance = null;
    }
    private void endSession() {
        SessionLog.log("SDK_Device_Battery_Level_End," + SdkUtils.getBatteryLevel(this.context), this.context, true, true);
        // The receiver is unregistered only if one was registered, and then nulled so a later
        // session can register again.
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        SessionLog.log("SDK_Session_End", this.context, true, true);
        new BackgroundNotificationManager(context).cancelNotificationWork();
        new NotificationRetryScheduler(context).cancel();
        // Releases this manager once the shutdown finishes, so the next start builds a new one.
        engine.shutdown(new ProcedureDispatcher(0));
    }
    public static void release() {
        SessionManager.clearState();
    }
    private void startSession() {
        SessionLog.log("SDK_Session_Begin", this.context, true, true);
        SessionLog.log("SDK_Device_Battery_Level_Begin," + SdkUtils.getBatteryLevel(this.context), this.context, true, true);
        // Registered at most once per session. A repeated `startSession` or `resumeSession` keeps
        // the existing receiver.
        if (batteryReceiver == null) {
            BroadcastReceiver br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing level extra is logged as 0.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    SessionLog.log("SDK_Battery_Level_Change," + level, context, true, true);
                }
                @Override
                public String toString() {
                    return "Battery receiver";
                }
            };
            batteryReceiver = br;
            context.registerReceiver(br, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }
    public void onServiceStarted(Service service) {
        serviceActive = true;
        promoteToForeground(service);
        startSession();
    }
    public void onServiceDestroyed(Service service) {
        endSession();
    }
    private void promoteToForeground(Service service) {
        // Promotion is attempted on Android O and later, or when the worker reports foreground
        // mode. Without a notification, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || ServiceManagerWorker.obtainInstance(context).isForeground()) {
            Notification notification = ServiceManagerWorker.obtainInstance(context).getNotification();
            if (notification != null) {
                try {
                    service.startForeground(ServiceManagerWorker.obtainInstance(context).getGeoNotificationId(), notification);
                } catch (Exception e) {
                    SdkUtils.broadcastError(new BDGeoTriggerError("GeoTriggering Foreground Service cannot be started from background", true), context);
                }
            }
        }
    }
    public static void setForegroundRequested(boolean requested) {
        SessionManager.foregroundRequested = requested;
    }
    private SessionManager(Context context) {
        serviceActive = true;
        // The application context is kept so the manager does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        engine = ControlEngine.getInstance(context);
        // The engine is started with the application context, which replaces the context it was
        // built with.
        engine.start(this.context);
        SessionLog.log("BlueDot service created.", context, true, true);
    }
    public void resumeSession() {
        serviceActive = true;
        startSession();
    }
    public void stopSession() {
        endSession();
    }
}
