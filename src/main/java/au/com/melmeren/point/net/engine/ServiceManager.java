package au.com.melmeren.point.net.engine;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.melmeren.point.BDAuthenticationError;

import java.util.ArrayList;
import java.util.Map;

/**
 * Class to control the behavior of the Point SDK.
 */
public final class ServiceManager {

    private static final String TAG = "ServiceManager";

    private SdkPreferences preferencesHelper;
    private final ServiceManagerWorker serviceManagerWorker;

    /**
     * Lazily created and unsynchronized; the first caller's context builds the instance, and later
     * contexts are ignored.
     */
    private static ServiceManager instance;

    /**
     * With a null context, preferencesHelper stays null, so the initialize overload taking
     * globalConfigUrl needs an instance built with a real context.
     */
    private ServiceManager(@Nullable Context context) {
        if (context != null) {
            preferencesHelper = SdkPreferences.obtain(context.getApplicationContext());
        }
        serviceManagerWorker = ServiceManagerWorker.obtainInstance(context);
    }

    public static ServiceManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ServiceManager(context);
        }
        return instance;
    }

    /**
     * For internal purposes only, no need to use it!
     */
    public static ServiceManager getTestInstance() {
        if (instance == null) {
            instance = new ServiceManager(null);
        }
        return instance;
    }

    /**
     * Method to retrieve the current meta data associated with this SDK instance.
     *
     * @return Map of (Key,Value) string pairs
     */
    public Map<String, String> getCustomEventMetaData() {
        return serviceManagerWorker.getCustomEventMetaData();
    }

    /**
     * Returns the install reference.
     *
     * @return installID
     */
    public String getInstallRef() {
        return serviceManagerWorker.getInstallId();
    }

    /**
     * Return the SDK Version
     */
    public String getSdkVersion() {
        // Fixed string, returned as is.
        return "16.1.0";
    }

    /**
     * Return a list of the currently known Zones and their fences
     *
     * @return list of Zone infos
     */
    public ArrayList<ZoneInfo> getZonesAndFences() {
        return serviceManagerWorker.getZones();
    }

    /**
     * Method to check if service is initialized
     *
     * @return true if service is initialized
     */
    public boolean isBluedotServiceInitialized() {
        return serviceManagerWorker.isInitialized();
    }

    /**
     * Returns true if the detection for a single Zone is disabled.
     *
     * @param zone Name of the Zone to check if disabled
     * @return true, if the detection of that Zone is disabled
     */
    public boolean isZoneDisabledByApplication(String zone) {
        // A Zone counts as disabled exactly when it is stored among the disabled zones.
        return serviceManagerWorker.isZoneDisabled(zone);
    }

    /**
     * Initialize the SDK with the supplied API key.
     * <br>If the SDK is already initialized, the {@link InitializationResultListener} receives a
     * terminal authentication error.
     */
    public void initialize(@NonNull String apiKey, @NonNull InitializationResultListener resultListener) {
        // When already initialized, the listener is called at once with the error and the worker
        // is not touched.
        if (isBluedotServiceInitialized()) {
            resultListener.onInitializationFinished(new BDAuthenticationError("Bluedot SDK already initialized", true));
        } else {
            serviceManagerWorker.initialize(apiKey, resultListener);
        }
    }

    /**
     * Initialize the SDK with the supplied API key and a custom global-config url.
     * <br>If the SDK is already initialized, the {@link InitializationResultListener} receives a
     * terminal authentication error.
     */
    public void initialize(@NonNull String apiKey, @NonNull String globalConfigUrl,
                           @NonNull InitializationResultListener resultListener) {
        if (isBluedotServiceInitialized()) {
            resultListener.onInitializationFinished(new BDAuthenticationError("Bluedot SDK already initialized", true));
        } else {
            // The URL is saved before delegating, so it is stored when the worker's initialize
            // runs.
            this.preferencesHelper.setGlobalConfigUrl(globalConfigUrl);
            initialize(apiKey, resultListener);
        }
    }

    /**
     * Reset the SDK; the result is delivered to the given receiver.
     */
    public void reset(@NonNull ResetResultReceiver resultReceiver) {
        serviceManagerWorker.resetSdk(resultReceiver);
    }

    /**
     * Method to attach custom meta data to the SDK. This is arbitrary data that is expected to be
     * used to describe this SDK instance in the app context that it is embedded.
     *
     * @param metaDataMap Map<String,String> containing the data
     */
    public void setCustomEventMetaData(Map<String, String> metaDataMap) {
        serviceManagerWorker.setCustomEventMetaData(metaDataMap);
    }

    /**
     * This method provide a way to run a Location Service in the foreground.
     * 
     * @param notification to set
     * @param useDefaultNotification true to use the Default Notification
     */
    public void setForegroundServiceNotification(Notification notification, boolean useDefaultNotification) {
        serviceManagerWorker.setNotification(notification, useDefaultNotification);
    }

    /**
     * @param notificationIdResourceId id of the notification
     */
    public void setNotificationIDResourceID(int notificationIdResourceId) {
        // Passes the resource id to the worker unchanged.
        serviceManagerWorker.setGeoNotificationId(notificationIdResourceId);
    }

    /**
     * Method to allow user to disable the triggering of events for a specific Zone.
     *
     * @param zone    Name of the Zone
     * @param disable boolean
     */
    public void setZoneDisableByApplication(String zone, boolean disable) {
        // The disable flag goes straight to the worker; the result is read back through
        // isZoneDisabledByApplication.
        serviceManagerWorker.setZoneDisabled(zone, disable);
    }

    /**
     * Hands the whole list to the worker, which holds the known Zones.
     */
    public void setZoneInfos(ArrayList<ZoneInfo> zoneInfos) {
        serviceManagerWorker.setZones(zoneInfos);
    }
}
