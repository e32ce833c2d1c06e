package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * Returned to indicate that one or more of the required location services is not enabled on the platform/operating system.
 *
 * @see au.com.melmeren.point.net.engine.BDError
 *
 */

public class LocationServiceNotEnabledError extends BDError {

    /**
     * Creator interface - Must be implemented and field called
     * CREATOR of type Parcelable.Creator<LocationServiceNotEnabledError>. Used to
     * obtain some instance of LocationServiceNotEnabledError from Parcel and an
     * array of LocationServiceNotEnabledError.
     *
     */
    public static final Parcelable.Creator<LocationServiceNotEnabledError> CREATOR
            = new Parcelable.Creator<LocationServiceNotEnabledError>() {
        public LocationServiceNotEnabledError createFromParcel(Parcel in) {
            return new LocationServiceNotEnabledError(in);
        }

        public LocationServiceNotEnabledError[] newArray(int size) {
            return new LocationServiceNotEnabledError[size];
        }
    };

    /**
     * This default survives only with the boolean-only constructor. The two-argument constructor
     * and unparcelling both overwrite it, with null if that is what they get.
     */
    private String reason ="Location services must be enabled to provide full functionality. Please enable both GPS and network location.";
    private boolean isFatal;

    /**
     * LocationServiceNotEnabledError constructor.
     * @param reason string reason for error.
     * @param isFatal boolean for is fatal flag.
     */
    public LocationServiceNotEnabledError(String reason, boolean isFatal) {
        this.reason = reason;
        this.isFatal = isFatal;
    }

    /**
     * LocationServiceNotEnabledError constructor.
     * @param isFatal boolean for is fatal flag.
     */
    public LocationServiceNotEnabledError(boolean isFatal) {
        this.isFatal = isFatal ;
    }

    /**
     * Inits the instance attributes of object from the recovered parameters with the use of a Parcel objct
     * @param in parcel object
     */
    private LocationServiceNotEnabledError(Parcel in) {
        this.reason = in.readString();
        // The flag goes as an int here, not a byte as in BDNetworkError. Only exactly 1 reads back
        // as fatal.
        this.isFatal = in.readInt() == 1;
    }

    /**
     * Flatten this object in to a Parcel
     * @param dest the Parcel in which the object should be written
     * @param flags contextual flags, either 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string then the int must match the order of reads in the Parcel constructor.
        dest.writeString(this.reason);
        dest.writeInt(this.isFatal?1:0);
    }

    /**
     * Describes the kinds of object contained in the instance marshalled parameters.
     * @return an integer describing the kind of parcelable object
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getErrorCode() {
        // Code 2 is the location services error among the codes these classes return.
        return ERROR_CODE_LOCATION_SERVICE_NOT_ENABLED;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public boolean isFatal() {
        return isFatal;
    }
}
