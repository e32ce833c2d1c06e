/*
 * Tracks whether the app is in the foreground, kept alive by a foreground service, or in the
 * background, by following lifecycle start and stop callbacks.
 */
package au.com.melmeren.point.net.engine

import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

internal class ViewStateObserver(
    lifecycle: Lifecycle,
    private val context: Context,
    private val usingForegroundService: () -> Boolean,
) :
    DefaultLifecycleObserver {

    var state: AppRunState
        private set

    /**
     * Seeds the state before any callback, and a started lifecycle takes priority over the
     * foreground service check.
     */
    init {
        state = when {
            lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) -> AppRunState.FOREGROUND
            usingForegroundService() -> AppRunState.FOREGROUND_SERVICE
            else -> AppRunState.BACKGROUND
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        state = AppRunState.FOREGROUND
    }

    override fun onStop(owner: LifecycleOwner) {
        // The foreground service check is asked again at each stop, so its answer can change over
        // time.
        state = if(usingForegroundService()) AppRunState.FOREGROUND_SERVICE else AppRunState.BACKGROUND
    }
}
