/*
 * Holds a named, located rule destination that can travel in Parcels, Java serialization and JSON;
 * toJson and toString both render it through the shared Moshi instance.
 */
package au.com.melmeren.ruleEngine.model.rule

import android.os.Parcelable
import au.com.melmeren.model.geo.Point
import au.com.melmeren.point.data.MoshiProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import java.io.Serializable
import kotlinx.parcelize.Parcelize

/**
 * Model that represents a rule destination
 */
@JsonClass(generateAdapter = true)
@Parcelize
class Destination(
        val name: String,
        val address: String?,
        val destinationId: String,
        val location: Point
) : Serializable, Parcelable {
    /**
     * Looks up the Destination adapter on MoshiProvider.moshi on every call.
     */
    fun toJson(): String {
        val customPointAdapter: JsonAdapter<Destination> = MoshiProvider.moshi.adapter(Destination::class.java)
        return customPointAdapter.toJson(this)
    }

    override fun toString(): String = toJson()
}
