/*
 * Always-fatal error with no fields, reporting that the foreground service notification has not
 * been set. Its reason text depends on the running Android version. Because nothing is written to
 * the parcel, the creator just builds a fresh instance.
 */
package au.com.melmeren.point;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * Error returned when the Foreground Service Notification has not been set by the consuming
 * application using ServiceManager.setForegroundServiceNotification().
 *
 */
public class ForegroundNotificationNotSetError extends BDError {

    public static final Parcelable.Creator<ForegroundNotificationNotSetError> CREATOR = new Parcelable.Creator<ForegroundNotificationNotSetError>() {
        @Override
        public ForegroundNotificationNotSetError createFromParcel(Parcel source) {
            // The parcel is left unread because writeToParcel writes nothing into it.
            return new ForegroundNotificationNotSetError();
        }

        @Override
        public ForegroundNotificationNotSetError[] newArray(int size) {
            return new ForegroundNotificationNotSetError[size];
        }
    };

    @Override
    public int getErrorCode() {
        return ERROR_CODE_FOREGROUND_NOTIFICATION_NOT_SET;
    }

    @Override
    public String getReason() {
        String reason = "Foreground Service Notification ";
        // Below Android O (API 26) the text only asks for the notification to be set; from O
        // onwards it also asks for a channel ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            reason += "should be set using ServiceManager.setForegroundServiceNotification() ";
        } else {
            reason += "with a Channel Id " +
                    "should be set using ServiceManager.setForegroundServiceNotification() " +
                    "in order to trigger from background on Android O and above.";
        }

        return reason;
    }

    @Override
    public boolean isFatal() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Left empty because the object has no state to preserve.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
