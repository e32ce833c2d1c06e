/*
 * Room converter that stores an ISpatialObject as JSON, where the objectType label tells which
 * class to rebuild.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import au.com.melmeren.model.geo.ISpatialObject

internal class SpatialObjectConverter {
    private val adapter =
        MoshiProvider.moshi.adapter(ISpatialObject::class.java)

    /**
     * Returns null for a JSON null, and an unregistered label throws.
     */
    @TypeConverter
    fun fromJson(value: String): ISpatialObject? = adapter.fromJson(value)

    @TypeConverter
    fun toJson(iSpatialObject: ISpatialObject): String = adapter.toJson(iSpatialObject)
}
