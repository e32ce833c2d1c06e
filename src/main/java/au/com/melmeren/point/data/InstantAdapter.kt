/*
 * Converts Instant values to and from ISO-8601 strings in JSON.
 */
package au.com.melmeren.point.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.threeten.bp.Instant
import org.threeten.bp.ZonedDateTime

internal object InstantAdapter {
    /**
     * The text must carry an offset or zone, and that offset is applied: a value at +10:00 lands
     * ten hours earlier on the UTC timeline. Text without an offset throws.
     */
    @FromJson
    fun fromJson(value: String): Instant = ZonedDateTime.parse(value).toInstant()

    /**
     * Writes UTC text ending in Z, which fromJson parses back.
     */
    @ToJson
    fun toJson(instant: Instant): String = instant.toString()
}
