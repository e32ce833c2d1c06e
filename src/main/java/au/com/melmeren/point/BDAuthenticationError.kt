/*
 * Authentication failure error, fatal by default, that travels between Android components as a
 * Parcelable. The reason is always parcelled; isFatal is written only on API level Q and above,
 * where Parcel.writeBoolean exists. The CREATOR reads back in the same order and fills in true
 * below Q.
 */
package au.com.melmeren.point

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import au.com.melmeren.point.net.engine.BDError

open class BDAuthenticationError(
        override val reason: String,
        override val isFatal: Boolean = true) : BDError() {

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readBoolean())

    override val errorCode get() = ERROR_CODE_AUTHENTICATION_ERROR

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a subclass instance never equals a base instance.
        if (javaClass != other?.javaClass) return false

        other as BDAuthenticationError

        if (reason != other.reason) return false
        if (isFatal != other.isFatal) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashing the reason alone stays consistent with equals, since equal errors always share a
        // reason.
        return reason.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(reason)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(isFatal)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BDAuthenticationError> {
        override fun createFromParcel(parcel: Parcel): BDAuthenticationError {
            // Below Q no flag was written, so reading one would run past the reason; a null reason
            // becomes an empty string.
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) BDAuthenticationError(parcel)
            else BDAuthenticationError(parcel.readString() ?: "", true)
        }

        override fun newArray(size: Int): Array<BDAuthenticationError?> {
            return arrayOfNulls(size)
        }
    }
}
