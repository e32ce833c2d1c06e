/*
 * Passes a fixed message to BDAuthenticationError and overrides only writeToParcel, so its code
 * and other properties come from that superclass.
 */
package au.com.melmeren.point

import android.os.Parcel
import android.os.Parcelable

/**
 * The server does not know the project id. An authentication error with a fixed reason, so
 * nothing is parcelled.
 */
class InvalidProjectIdError : BDAuthenticationError("Invalid ProjectID") {

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object CREATOR : Parcelable.Creator<InvalidProjectIdError> {
        /**
         * Builds a new instance without reading, because the constructor call supplies the
         * message.
         */
        override fun createFromParcel(parcel: Parcel): InvalidProjectIdError = InvalidProjectIdError()

        override fun newArray(size: Int): Array<InvalidProjectIdError?> = arrayOfNulls(size)
    }
}
