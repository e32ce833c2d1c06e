package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * Represents a BDError to indicate network error.
 *
 * @see au.com.melmeren.point.net.engine.BDError
 *
 */

public class BDNetworkError extends BDError {

    /**
     * Creator interface - Must be implemented and field called
     * CREATOR of type Parcelable.Creator<BDNetworkError>. Used to
     * obtain some instance of BDNetworkError from Parcel and an
     * array of BDNetworkError.
     *
     */
    public static final Parcelable.Creator<BDNetworkError> CREATOR
        = new Parcelable.Creator<BDNetworkError>() {

        public BDNetworkError createFromParcel(Parcel in) {
            return new BDNetworkError(in);
        }

        public BDNetworkError[] newArray(int size) {
            return new BDNetworkError[size];
        }
    };

    private String reason;
    private boolean isFatal;

    /**
     * BDNetworkError constructor
     */
    public BDNetworkError(String reason, boolean isFatal) {
        this.reason = reason;
        this.isFatal = isFatal;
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
        // Code 1 sets this apart from the other errors, which return 2, 4, 8, 11 and 12.
        return ERROR_CODE_NETWORK;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public boolean isFatal() {
        return isFatal;
    }

    /**
     * Flatten this object in to a Parcel
     * @param dest the Parcel in which the object should be written
     * @param flags contextual flags, either 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, the reason string then one byte for the flag, must match the reads in the
        // Parcel constructor.
        dest.writeString(this.reason);
        dest.writeByte(this.isFatal ? (byte) 1 : (byte) 0);
    }

    /**
     * Inits the instance attributes of object from the recovered parameters with the use of a Parcel objct
     * @param in parcel object
     */
    private BDNetworkError(Parcel in) {
        this.reason = in.readString();
        // Any non-zero byte reads back as fatal, matching the 1 or 0 written above.
        this.isFatal = in.readByte() != 0;
    }
}
