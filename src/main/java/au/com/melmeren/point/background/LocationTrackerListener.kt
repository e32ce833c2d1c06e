/*
 * Both callbacks take no arguments, so implementations must read any state they need themselves.
 */
package au.com.melmeren.point.background

/**
 * The timers of [PointScheduler] call back here.
 */
interface LocationTrackerListener {
    fun resumeLocationUpdates()

    fun checkMotion()
}
