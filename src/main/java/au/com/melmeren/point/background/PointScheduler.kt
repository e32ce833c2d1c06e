package au.com.melmeren.point.background

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @param pointService the thing with fire()
 * @param coroutineScope a scope to own and run the delay+fire jobs
 */
class PointScheduler @JvmOverloads constructor(
    private val pointService: EventDao,
    private val coroutineScope: CoroutineScope = CoroutineScope(Job())
) {
    /**
     * Each slot holds at most one pending job; scheduling it again cancels the previous one first.
     */
    private var jobA: Job? = null
    private var jobB: Job? = null
    private var jobC: Job? = null

    fun scheduleA(seconds: Long) {
        jobA?.cancel()
        jobA = coroutineScope.launch {
            // delay suspends cancellably, so cancelling before it ends means fire is never called.
            delay(seconds)
            pointService.fire()
        }
    }

    fun scheduleB(seconds: Long) {
        jobB?.cancel()
        jobB = coroutineScope.launch {
            delay(seconds)
            pointService.fire()
        }
    }

    fun scheduleC(seconds: Long) {
        jobC?.cancel()
        jobC = coroutineScope.launch {
            delay(seconds)
            pointService.fireOther()
        }
    }

    /**
     * Cancelling a null or already finished job does nothing.
     */
    fun cancelA() {
        jobA?.cancel()
    }

    fun cancelB() {
        jobB?.cancel()
    }

    fun cancelC() {
        jobC?.cancel()
    }

}
