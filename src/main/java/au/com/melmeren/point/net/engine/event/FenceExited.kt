/*
 * Adds to the entry fields the distance, the required distance and the dwell time, which is kept
 * as a Long.
 */
package au.com.melmeren.point.net.engine.event

import org.threeten.bp.Instant
import java.util.UUID

/**
 * A fence exit, as sent in an event and as stored in Room.
 */
interface FenceExited {
    val fenceId: UUID
    val fenceName: String
    val distance: Double
    val distanceRequired: Double
    val dwellTime: Long
    val eventTime: Instant
    val localEventTime: String
}
