/*
 * Offers only start and stop; any state kept between the calls belongs to implementations.
 */
package au.com.melmeren.point.background

/**
 * A background job that the engine starts and stops.
 */
interface BackgroundTask {
    fun start()

    fun stop()
}
