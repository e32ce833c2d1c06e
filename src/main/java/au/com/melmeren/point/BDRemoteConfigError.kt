/*
 * Remote-configuration error that parcels only its reason on every API level, so it needs no
 * version check.
 */
package au.com.melmeren.point

import android.os.Parcel
import android.os.Parcelable

import au.com.melmeren.point.net.engine.BDError

class BDRemoteConfigError (
        override val reason: String,
        override val isFatal: Boolean = false) : BDError() {

    override val errorCode: Int
        get() = ERROR_CODE_REMOTE_CONFIG_ERROR

    /**
     * Always rebuilds with isFatal false, so an instance created with true comes back non-fatal
     * after a parcel round trip.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", false)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(reason)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BDRemoteConfigError> {
        override fun createFromParcel(parcel: Parcel): BDRemoteConfigError {
            return BDRemoteConfigError(parcel)
        }

        override fun newArray(size: Int): Array<BDRemoteConfigError?> {
            return arrayOfNulls(size)
        }
    }
}
