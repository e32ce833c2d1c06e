/*
 * Holds fixed engine settings and, once at class load, builds a device label from the build model
 * and manufacturer.
 */
package au.com.melmeren.point.net.engine;

import android.os.Build;

public final class PointServiceConstants {

    public static final String PLATFORM = "Android";
    public static final String DEVICE_MODEL;

    public static final boolean USE_TLS12_SOCKET_FACTORY = true;

    public static final int DEFAULT_FG_NOTIFICATION_ID = 10001;

    public static final boolean USE_STARVATION_CONTROL = true;
    public static final boolean MOTION_TRACK_ENABLED = true;
    public static final boolean USE_SAFE_TOGGLE_DISTANCE = true;

    static {
        String deviceModel = Build.MODEL;
        String deviceManufacturer = Build.MANUFACTURER;
        // Avoids repeating the maker: manufacturer Maker with model Maker X1 gives Maker X1, and
        // with model X1 also gives Maker X1; the prefix check is case-sensitive.
        if (deviceModel.startsWith(deviceManufacturer)) {
            DEVICE_MODEL = deviceModel;
        } else {
            DEVICE_MODEL = deviceManufacturer + " " + deviceModel;
        }
    }
}
