/*
 * Holds both an Instant eventTime and a separate text field, localEventTime, for the entry.
 */
package au.com.melmeren.point.net.engine.event

import org.threeten.bp.Instant
import java.util.UUID

/**
 * A fence entry, as sent in an event and as stored in Room.
 */
interface FenceEntered {
    val fenceId: UUID
    val fenceName: String
    val eventTime: Instant
    val localEventTime: String
}
