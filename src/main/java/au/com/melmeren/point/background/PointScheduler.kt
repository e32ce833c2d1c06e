package au.com.melmeren.point.background

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @param pointService the tracker whose timers fire here
 * @param coroutineScope a scope to own and run the delay+fire jobs
 */
class PointScheduler @JvmOverloads constructor(
    private val pointService: LocationTrackerListener,
    private val coroutineScope: CoroutineScope = CoroutineScope(Job())
) {
    /**
     * Each slot holds at most one pending job; scheduling it again cancels the previous one first.
     */
    private var jobA: Job? = null
    private var jobB: Job? = null
    private var jobC: Job? = null

    fun scheduleLocationResume(millis: Long) {
        jobA?.cancel()
        jobA = coroutineScope.launch {
            // delay suspends cancellably, so cancelling before it ends means nothing is called.
            delay(millis)
            pointService.resumeLocationUpdates()
        }
    }

    fun scheduleGpsStop(millis: Long) {
        jobB?.cancel()
        jobB = coroutineScope.launch {
            delay(millis)
            pointService.resumeLocationUpdates()
        }
    }

    fun scheduleStarvationCheck(millis: Long) {
        jobC?.cancel()
        jobC = coroutineScope.launch {
            delay(millis)
            pointService.checkMotion()
        }
    }

    /**
     * Cancelling a null or already finished job does nothing.
     */
    fun cancelLocationResume() {
        jobA?.cancel()
    }

    fun cancelGpsStop() {
        jobB?.cancel()
    }

    fun cancelStarvationCheck() {
        jobC?.cancel()
    }

}
