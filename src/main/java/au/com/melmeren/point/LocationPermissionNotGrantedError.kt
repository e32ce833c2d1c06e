/*
 * Exposes a constant code, message and fatal flag; it parcels to nothing and is rebuilt as a new
 * instance on read.
 */
package au.com.melmeren.point

import android.os.Parcel
import android.os.Parcelable

import au.com.melmeren.point.net.engine.BDError

/**
 * Reported when the app lacks fine location permission; the SDK cannot run without it. The reason
 * is fixed, so nothing is parcelled.
 */
class LocationPermissionNotGrantedError : BDError() {

    override val errorCode: Int
        get() = ERROR_CODE_LOCATION_SERVICE_PERMISSIONS

    override val reason: String
        get() = "Location permission ACCESS_FINE_LOCATION has not been granted."

    override val isFatal: Boolean
        get() = true

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    /**
     * Holds no file descriptors, so the content flags are zero.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LocationPermissionNotGrantedError> {
        /**
         * Reads no data, since writeToParcel writes none and every property is a constant getter.
         */
        override fun createFromParcel(parcel: Parcel): LocationPermissionNotGrantedError = LocationPermissionNotGrantedError()

        override fun newArray(size: Int): Array<LocationPermissionNotGrantedError?> = arrayOfNulls(size)
    }
}
