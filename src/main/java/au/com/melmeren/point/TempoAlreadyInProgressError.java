package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * Represents a BDError to indicate that Tempo is already running.
 */
public class TempoAlreadyInProgressError extends BDError {

    /**
     * Creator interface - Must be implemented and field called
     * CREATOR of type Parcelable.Creator<TempoAlreadyInProgressError>. Used to
     * obtain some instance of TempoAlreadyInProgressError from Parcel and an
     * array of TempoAlreadyInProgressError.
     *
     */
    public static final Parcelable.Creator<TempoAlreadyInProgressError> CREATOR
            = new Parcelable.Creator<TempoAlreadyInProgressError>() {
        
        // The Parcel is not read. This error has no state, so every instance is equivalent.
        public TempoAlreadyInProgressError createFromParcel(Parcel in) {
            return new TempoAlreadyInProgressError(in);
        }
        
        public TempoAlreadyInProgressError[] newArray(int size) {
            return new TempoAlreadyInProgressError[size];
        }
    };

    /**
     * The message and flags are fixed, so construction needs no arguments.
     */
    public TempoAlreadyInProgressError() {
    }

    @Override
    public int getErrorCode() {
        // Code 12. TempoInvalidDestinationIdError uses the neighbouring code 11.
        return ERROR_CODE_TEMPO_ALREADY_RUNNING;
    }

    @Override
    public String getReason() {
        return "Tempo already running";
    }

    @Override
    public boolean isFatal() {
        // Always fatal. The reason string is constant too.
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
    private TempoAlreadyInProgressError(Parcel in) {
    }
}
