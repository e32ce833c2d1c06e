/*
 * Formats an Instant as wall-clock time in the device's default zone, with milliseconds and no
 * offset, so the same instant gives different strings in different zones.
 */
package au.com.melmeren.point.model

import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

private val localEventDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")

fun Instant.toLocalEventTimeString(): String {
    val dateTime = LocalDateTime.ofInstant(this, ZoneId.systemDefault())
    return dateTime.format(localEventDateTimeFormatter)
}
