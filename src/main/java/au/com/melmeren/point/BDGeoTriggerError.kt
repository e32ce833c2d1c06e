/*
 * Geo-trigger failure error, non-fatal by default. As a data class, its equals, hashCode and
 * toString come from reason and isFatal. Parcelling follows the other errors: the reason is always
 * written, and isFatal only from API Q up.
 */
package au.com.melmeren.point

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import au.com.melmeren.point.net.engine.BDError

data class BDGeoTriggerError(
    override val reason: String,
    override val isFatal: Boolean = false
): BDError(){

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(reason = parcel.readString() ?: "", isFatal = parcel.readBoolean())

    override val errorCode: Int
        get() = ERROR_CODE_GEO_TRIGGER_ERROR

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(reason)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(isFatal)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BDGeoTriggerError> {
        override fun createFromParcel(parcel: Parcel): BDGeoTriggerError {
            // Below Q only the reason is present, so false, the constructor default, is used and a
            // null reason becomes an empty string.
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) BDGeoTriggerError(parcel)
            else BDGeoTriggerError(reason = parcel.readString() ?: "", isFatal = false)
        }

        override fun newArray(size: Int): Array<BDGeoTriggerError?> {
            return arrayOfNulls(size)
        }
    }
}
