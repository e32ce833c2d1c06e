/*
 * Room converter that stores TriggerEvent.Type by its enum text rather than its JSON label.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import au.com.melmeren.point.net.engine.event.TriggerEvent

internal class TriggerEventConverter {
    /**
     * Throws IllegalArgumentException on unknown text.
     */
    @TypeConverter
    fun parseType(value: String) = TriggerEvent.Type.valueOf(value)

    @TypeConverter
    fun typeToString(type: TriggerEvent.Type) = type.toString()
}
