package au.com.melmeren.point.background

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @param tracker the tracker whose timers fire here
 * @param coroutineScope a scope to own and run the delay+fire jobs
 */
class PointScheduler @JvmOverloads constructor(
    private val tracker: LocationTrackerListener,
    private val coroutineScope: CoroutineScope = CoroutineScope(Job())
) {
    /**
     * Each slot holds at most one pending job; scheduling it again cancels the previous one first.
     */
    private var locationResumeJob: Job? = null
    private var gpsStopJob: Job? = null
    private var starvationCheckJob: Job? = null

    fun scheduleLocationResume(millis: Long) {
        locationResumeJob?.cancel()
        locationResumeJob = coroutineScope.launch {
            // delay suspends cancellably, so cancelling before it ends means nothing is called.
            delay(millis)
            tracker.resumeLocationUpdates()
        }
    }

    fun scheduleGpsStop(millis: Long) {
        gpsStopJob?.cancel()
        gpsStopJob = coroutineScope.launch {
            delay(millis)
            tracker.resumeLocationUpdates()
        }
    }

    fun scheduleStarvationCheck(millis: Long) {
        starvationCheckJob?.cancel()
        starvationCheckJob = coroutineScope.launch {
            delay(millis)
            tracker.checkMotion()
        }
    }

    /**
     * Cancelling a null or already finished job does nothing.
     */
    fun cancelLocationResume() {
        locationResumeJob?.cancel()
    }

    fun cancelGpsStop() {
        gpsStopJob?.cancel()
    }

    fun cancelStarvationCheck() {
        starvationCheckJob?.cancel()
    }

}
