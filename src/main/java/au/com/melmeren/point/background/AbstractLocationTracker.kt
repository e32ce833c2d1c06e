/*
 * Location batches are delivered one after another on the tracker's own job. Each
 * processLocationResult call takes the mutex and waits for the previous batch's job. It then
 * launches a new job that passes the batch's locations to the callback, ordered by time.
 * stopAndRun first calls the subclass's stopTracking. When that completes, it takes the same
 * mutex, sets the stop flag, cancels the running batch and runs the given action.
 */
package au.com.melmeren.point.background

import android.location.Location
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Subclasses provide the start and the stop steps; this class runs location batches in
 * order and handles the stop that follows.
 */
abstract class AbstractLocationTracker(
    private val locationUpdateCallback: LocationUpdateCallback
) : CoroutineScope {

    val isStopRequested: Boolean
        get() = stopRequested

    val isActive: Boolean
        get() = active

    private var active = false
    private var job: Job? = null
    private var stopRequested = false
    private val completableJob = Job()
    private val mutex = Mutex()

    override val coroutineContext: CompletableJob
        get() = completableJob

    abstract fun startTracking(builder: LocationRequest.Builder)

    abstract fun stopTracking(onComplete: (() -> Unit)?)

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun processLocationResult(locationResult: LocationResult) {
        launch {
            mutex.withLock {
                // Joining under the lock means one batch finishes delivering before the next one
                // starts.
                job?.join()

                if (stopRequested) {
                    return@launch
                }

                job = launch {
                    // Locations are sorted by ascending fix time, so times 300, 100, 200 arrive as
                    // 100, 200, 300.
                    locationResult.locations.sortedWith(LocationTimeComparator())
                        .forEach {

                            // Checking before each location stops delivery between locations once
                            // a stop is flagged.
                            if (stopRequested) {
                                return@launch
                            }

                            locationUpdateCallback.onLocationUpdate(it)
                        }
                }
            }
        }
    }

    fun stopAndRun(onComplete: () -> Unit) {
        stopTracking {
            launch {
                mutex.withLock {
                    // The flag is set before cancelling, so batches still waiting on the mutex
                    // return without launching.
                    stopRequested = true
                    job?.cancelAndJoin()
                    onComplete()
                }
            }
        }
    }

    private class LocationTimeComparator : Comparator<Location> {
        override fun compare(o1: Location, o2: Location): Int =
            compareValues(o1.time, o2.time)
    }
}
