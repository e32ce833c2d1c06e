package au.com.melmeren.point.net.engine.event

import android.os.Parcelable
import au.com.melmeren.point.data.MoshiProvider
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import java.util.UUID

/**
 * Zone information used in notifications.
 * @property id  Zone ID
 * @property name Zone name
 * @property customData Custom data of the zone
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class NotificationZoneInfo(
    val id: UUID,
    val name: String,
    val customData: Map<String, String>
) : Parcelable {

    /**
     * This method serializes [NotificationZoneInfo] object to its JSON representation.
     * @return the JSON string representation of this [NotificationZoneInfo] object
     */
    fun toJson(): String {
        val moshi = MoshiProvider.moshi
        // @JsonClass(generateAdapter = true) lets Moshi resolve this to
        // NotificationZoneInfoJsonAdapter instead of a reflective adapter.
        val jsonAdapter = moshi.adapter(NotificationZoneInfo::class.java)
        return jsonAdapter.toJson(this)
    }
}
