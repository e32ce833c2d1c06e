/*
 * Lets Room store NotificationType columns as text and read them back through the constant name.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import au.com.melmeren.point.net.engine.event.NotificationType

internal class NotificationTypeConverter {
    /**
     * Stored by constant name; a stored value matching no constant throws.
     */
    @TypeConverter
    fun parseNotificationType(value: String) = NotificationType.valueOf(value)

    /**
     * Its output is what parseNotificationType reads back.
     */
    @TypeConverter
    fun notificationTypeToString(type: NotificationType) = type.toString()
}
