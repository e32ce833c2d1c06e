/*
 * Room converter that stores a LocationPermission as text and reads it back by constant name.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import au.com.melmeren.point.net.engine.LocationPermission

internal class LocationPermissionConverter {
    /**
     * Throws IllegalArgumentException when the stored text matches no constant.
     */
    @TypeConverter
    fun parseLocationPermission(value: String) = LocationPermission.valueOf(value)

    /**
     * The round trip works only while toString yields the constant name that valueOf expects.
     */
    @TypeConverter
    fun locationPermissionToString(locationPermission: LocationPermission) =
        locationPermission.toString()
}
