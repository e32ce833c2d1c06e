/*
 * Models tracking as either idle or tracking a destination. TrackingState equality uses only
 * destinationId, not its random trackingId or its creation timestamp.
 */
package au.com.melmeren.point.net.engine

import org.threeten.bp.Instant
import java.util.UUID

sealed class LocationState {

    object IdleState : LocationState()

    data class TrackingState(val destinationId: String) : LocationState() {

        val trackingId: UUID = UUID.randomUUID()
        val timestampMillis = Instant.now().toEpochMilli()

        override fun toString(): String {
            return "Tracking(destinationId=$destinationId)"
        }

    }

}
