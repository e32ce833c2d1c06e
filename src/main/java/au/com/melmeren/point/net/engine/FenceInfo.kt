package au.com.melmeren.point.net.engine

import android.os.Parcelable
import au.com.melmeren.model.geo.Geometry
import kotlinx.parcelize.Parcelize

/**
 * A fence of a zone, as the SDK hands it to the app.
 */
@Parcelize
data class FenceInfo(
    val id: String,
    val name: String,
    val applicationId: String,
    val geometry: Geometry,
    val description: String
) : Parcelable
