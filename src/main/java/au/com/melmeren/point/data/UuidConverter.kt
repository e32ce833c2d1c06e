/*
 * Lets Room keep UUID columns as text and restore them; a malformed stored string makes
 * UUID.fromString throw IllegalArgumentException.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import java.util.UUID

internal class UuidConverter {
    /**
     * Stored as the hyphenated string form; null maps to null both ways.
     */
    @TypeConverter
    fun parseUuid(value: String?): UUID? = value?.let { UUID.fromString(it) }

    @TypeConverter
    fun uuidToString(uuid: UUID?): String? = uuid?.toString()
}
