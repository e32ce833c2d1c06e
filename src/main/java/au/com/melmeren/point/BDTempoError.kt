/*
 * Tempo error that parcels only its reason on every API level, without a version check.
 */
package au.com.melmeren.point

import android.os.Parcel
import android.os.Parcelable

import au.com.melmeren.point.net.engine.BDError

class BDTempoError (
    override val reason: String,
    override val isFatal: Boolean = false) : BDError() {

    override val errorCode: Int
        get() = ERROR_CODE_TEMPO_ERROR

    /**
     * isFatal is not in the parcel, so a rebuilt instance is always non-fatal, and a null reason
     * becomes an empty string.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", false)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(reason)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BDTempoError> {
        override fun createFromParcel(parcel: Parcel): BDTempoError {
            return BDTempoError(parcel)
        }

        override fun newArray(size: Int): Array<BDTempoError?> {
            return arrayOfNulls(size)
        }
    }
}
