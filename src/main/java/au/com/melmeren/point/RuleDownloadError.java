package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * Indicates that some error occured whilst attempting to retrieve the up-to-date Rules from the server
 *
 * @see au.com.melmeren.point.net.engine.BDError
 *
 */

public class RuleDownloadError extends BDError {

    /**
     * Creator interface - Must be implemented and field called
     * CREATOR of type Parcelable.Creator<RuleDownloadError>. Used to
     * obtain some instance of RuleDownloadError from Parcel and an
     * array of RuleDownloadError.
     *
     */
    public static final Parcelable.Creator<RuleDownloadError> CREATOR
            = new Parcelable.Creator<RuleDownloadError>() {
        public RuleDownloadError createFromParcel(Parcel in) {
            return new RuleDownloadError(in);
        }

        public RuleDownloadError[] newArray(int size) {
            return new RuleDownloadError[size];
        }
    };

    /**
     * The reason is the only state, and it is the only thing parcelled.
     */
    private String reason;

    /**
     * RuleDownloadError constructor.
     * @param reason string reason for error.
     */
    public RuleDownloadError(String reason) {
        this.reason = reason;
    }

    /**
     * Inits the instance attributes of object from the recovered parameters with the use of a Parcel objct
     * @param in parcel object
     */
    private RuleDownloadError(Parcel in) {
        this.reason = in.readString();
    }

    /**
     * Flatten this object in to a Parcel
     * @param dest the Parcel in which the object should be written
     * @param flags contextual flags, either 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One string is written, matching the single read in the Parcel constructor.
        dest.writeString(this.reason);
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
        // Code 4 sets rule download failures apart from the other errors.
        return ERROR_CODE_RULE_DOWNLOAD_ERROR;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public boolean isFatal() {
        // Always non-fatal. The flag never varies, so it is not parcelled.
        return false;
    }
}
