/*
 * Runs the Android background service that starts and stops the SessionManager from incoming start
 * requests. Each start request is checked for a STOP action or a background_mode extra. That check
 * decides three things: whether the session starts or stops, whether foreground running is
 * requested, and whether the system should restart the service after killing it. The
 * SessionManager is fetched in onCreate, so onStartCommand relies on onCreate having run first.
 */
package au.com.melmeren.point.net.engine;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public final class BlueDotPointService extends Service {

    private SessionManager sessionManager;
    /**
     * Static, so every instance shares it; onStartCommand overwrites it from the background_mode
     * extra, and setBackgroundMode can also set it.
     */
    private static boolean backgroundMode;

    public static void setBackgroundMode(boolean trackCallInBackground) {
        backgroundMode = trackCallInBackground;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager = SessionManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionLog.log("BlueDotPointService destroyed", this, true, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String logMessage = "";
        int result;

        if (intent != null) {
            String action = intent.getAction();
            if ("STOP".equals(action)) {
                // STOP ends the session before stopSelf, then refreshes the foreground
                // notification; START_NOT_STICKY keeps the system from restarting the service.
                SessionLog.log("-- Stop SDK and stopSelf Called 1", this, true, true);
                sessionManager.onServiceDestroyed(this);
                stopSelf();
                ServiceManagerWorker serviceManagerWorker = ServiceManagerWorker.obtainInstance(
                        getApplicationContext());
                serviceManagerWorker.updateForegroundNotification();
                return START_NOT_STICKY;
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    ServiceManagerWorker.obtainInstance(this).getNotification() == null) {
                // On Android 8.0 and later with no notification configured, the start goes to the
                // base class without starting a session or changing the foreground request.
                return super.onStartCommand(intent, flags, startId);
            }
            else {
                sessionManager.onServiceStarted(this);
                // Example: background_mode=true requests foreground, logs and returns
                // START_STICKY; a false or missing extra clears the request and returns
                // START_NOT_STICKY without logging.
                backgroundMode = intent.getBooleanExtra("background_mode", false);
                if (backgroundMode) {
                    SessionManager.setForegroundRequested(true);
                    logMessage = "BlueDot service started as STICKY onStartCommand";
                    result = START_STICKY;
                } else {
                    SessionManager.setForegroundRequested(false);
                    return START_NOT_STICKY;
                }
            }
        } else {
            // The system passes a null intent when it restarts a sticky service, so the service
            // stays sticky and asks for the foreground again.
            SessionManager.setForegroundRequested(true);
            logMessage = "BlueDot service started as STICKY intent is null";
            result = START_STICKY;
        }
        SessionLog.log(logMessage, this, true, true);
        return result;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        SessionLog.log("-- onTaskRemoved service", this, true, true);
    }

}
