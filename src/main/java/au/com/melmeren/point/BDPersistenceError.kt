/*
 * Persistence failure error, fatal by default and parcelable. The reason is always written, and
 * the isFatal flag only on API Q and above.
 */
package au.com.melmeren.point

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import au.com.melmeren.point.net.engine.BDError

class BDPersistenceError(
        override val reason: String,
        override val isFatal: Boolean = true)
    : BDError() {

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readBoolean())

    /**
     * Stored once as a field instead of the getter the other errors use; it holds the same
     * constant either way.
     */
    override val errorCode: Int = ERROR_CODE_PERSISTENCE_ERROR

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(reason)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(isFatal)
        }
    }

    companion object CREATOR : Parcelable.Creator<BDPersistenceError> {
        override fun createFromParcel(parcel: Parcel): BDPersistenceError {
            // Below Q only the reason was written, so the error is rebuilt as fatal, matching the
            // constructor default.
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) BDPersistenceError(parcel)
            else BDPersistenceError(parcel.readString() ?: "", true)
        }

        override fun newArray(size: Int): Array<BDPersistenceError?> {
            return arrayOfNulls(size)
        }
    }
}
