/*
 * Moshi adapter that maps UUIDs to and from their standard text form.
 */
package au.com.melmeren.point.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.UUID

internal object UuidAdapter {
    /**
     * Throws IllegalArgumentException on malformed text.
     */
    @FromJson
    fun fromJson(value: String): UUID = UUID.fromString(value)

    /**
     * Writes the lowercase, hyphenated 36-character form.
     */
    @ToJson
    fun toJson(uuid: UUID): String = uuid.toString()
}
