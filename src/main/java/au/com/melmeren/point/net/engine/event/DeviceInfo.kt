/*
 * Describes the running device by platform, OS release and device model, each defaulting from
 * build constants, and can be parcelled or written as JSON.
 */
package au.com.melmeren.point.net.engine.event

import android.os.Build
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.net.engine.PointServiceConstants
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
@JsonClass(generateAdapter = true)
data class DeviceInfo(
    val os: String = PointServiceConstants.PLATFORM,
    val osVersion: String = Build.VERSION.RELEASE,
    val deviceType: String = PointServiceConstants.DEVICE_MODEL
) : Parcelable {
    /**
     * Asks the shared Moshi for the adapter on each call.
     */
    fun toJson(): String {
        return MoshiProvider.moshi.adapter(DeviceInfo::class.java).toJson(this)
    }
}
