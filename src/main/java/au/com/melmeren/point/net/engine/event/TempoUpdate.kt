/*
 * Only the destination id is required of an update.
 */
package au.com.melmeren.point.net.engine.event

/**
 * A Tempo progress update towards a destination.
 */
interface TempoUpdate {
    val destinationId: String
}
