package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * Represents a BDError to indicate an invalid destinationId passed when starting Tempo.
 */
public class TempoInvalidDestinationIdError extends BDError {

    /**
     * Creator interface - Must be implemented and field called
     * CREATOR of type Parcelable.Creator<TempoInvalidDestinationIdError>. Used to
     * obtain some instance of TempoInvalidDestinationIdError from Parcel and an
     * array of TempoInvalidDestinationIdError.
     *
     */
    public static final Parcelable.Creator<TempoInvalidDestinationIdError> CREATOR
            = new Parcelable.Creator<TempoInvalidDestinationIdError>() {
        
        // The Parcel is not read. writeToParcel writes nothing, so every instance is equivalent.
        public TempoInvalidDestinationIdError createFromParcel(Parcel in) {
            return new TempoInvalidDestinationIdError(in);
        }
        
        public TempoInvalidDestinationIdError[] newArray(int size) {
            return new TempoInvalidDestinationIdError[size];
        }
    };

    /**
     * No destinationId is stored, so the message cannot name the invalid value.
     */
    public TempoInvalidDestinationIdError() {
    }

    @Override
    public int getErrorCode() {
        // Code 11. TempoAlreadyInProgressError uses the neighbouring code 12.
        return ERROR_CODE_INVALID_DESTINATION_ID;
    }

    @Override
    public String getReason() {
        return "Invalid destinationId. Cannot start Tempo.";
    }

    @Override
    public boolean isFatal() {
        // Always fatal. Tempo does not start with this destinationId.
        return true;
    }


    /**
     * Describes the kinds of object contained in the instance marshalled parameters.
     *
     * @return an integer describing the kind of parcelable object
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     *
     * @param dest  the Parcel in which the object should be written
     * @param flags contextual flags, either 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Inits the instance attributes of object from the recovered parameters with the use of a Parcel objct
     *
     * @param in parcel object
     */
    private TempoInvalidDestinationIdError(Parcel in) {
    }
}
