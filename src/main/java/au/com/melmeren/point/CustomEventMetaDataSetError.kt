/*
 * Carries a constant code, message and non-fatal flag through getters; a parcel of it holds no
 * bytes, and reading one back just builds a new instance.
 */
package au.com.melmeren.point

import android.os.Parcel
import android.os.Parcelable

import au.com.melmeren.point.net.engine.BDError

/**
 * Reported when the app sets custom event metadata with more than 20 entries. The reason is fixed,
 * so nothing is parcelled.
 */
class CustomEventMetaDataSetError : BDError() {

    override val errorCode: Int
        get() = ERROR_CODE_CUSTOM_METADATA_NOT_SET

    override val reason: String
        get() = "Custom event metadata holds at most 20 entries; the previous metadata is kept."

    override val isFatal: Boolean
        get() = false

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so this companion becomes the static CREATOR field that Android's Parcelable
     * machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<CustomEventMetaDataSetError> {
        override fun createFromParcel(parcel: Parcel): CustomEventMetaDataSetError = CustomEventMetaDataSetError()

        override fun newArray(size: Int): Array<CustomEventMetaDataSetError?> = arrayOfNulls(size)
    }
}
