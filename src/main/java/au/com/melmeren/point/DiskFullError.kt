/*
 * Exposes a constant code and message and reports itself as fatal; parcelling writes nothing, and
 * reading returns a new instance.
 */
package au.com.melmeren.point

import android.os.Parcel
import android.os.Parcelable

import au.com.melmeren.point.net.engine.BDError

/**
 * Reported when the device storage is too full for the SDK's database. The reason is fixed, so
 * nothing is parcelled.
 */
class DiskFullError : BDError() {

    override val errorCode: Int
        get() = ERROR_CODE_DISK_FULL

    override val reason: String
        get() = "The device storage is full: the SDK cannot store its data."

    override val isFatal: Boolean
        get() = true

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DiskFullError> {
        /**
         * Reads nothing from the parcel, mirroring writeToParcel, which writes nothing; all state
         * comes from the constant getters.
         */
        override fun createFromParcel(parcel: Parcel): DiskFullError = DiskFullError()

        override fun newArray(size: Int): Array<DiskFullError?> = arrayOfNulls(size)
    }
}
