/*
 * The stop reason type is nested inside TriggerEvent.TempoStopEvent.
 */
package au.com.melmeren.point.net.engine.event

/**
 * The end of a Tempo trip, with the reason it stopped.
 */
interface TempoStop {
    val destinationId: String
    val stopReason: TriggerEvent.TempoStopEvent.StopReason
}
