/*
 * Follows the whole process's lifecycle so LocationTracker knows whether the app is in the
 * foreground. The instance registers itself with ProcessLifecycleOwner from its own coroutine
 * scope. From then on, pause and resume events switch the tracker's foreground flag, and a destroy
 * event unregisters it.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class SdkLifecycleObserver(private val appContext: Context) : LifecycleEventObserver, CoroutineScope {

    override val coroutineContext: Job = Job()

    init {
        // Lifecycle observers must be added on the main thread, so registration is launched on
        // Main and happens after the constructor returns.
        launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@SdkLifecycleObserver)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Events are matched by their enum name, and every event other than these three is
        // ignored.
        when(event.name)
        {
            "ON_PAUSE" -> {
                SessionLog.log("SdkLifecycleObserver: App moved to background ${event.name}", appContext, true, true)
                LocationTracker.getInstance(appContext).onForegroundStateChanged(false)
            }
            "ON_RESUME" -> {
                SessionLog.log("SdkLifecycleObserver: App moved to foreground ${event.name}", appContext, true, true)
                LocationTracker.getInstance(appContext).onForegroundStateChanged(true)
            }
            "ON_DESTROY" -> {
                SessionLog.log("SdkLifecycleObserver: On destroy ${event.name}", appContext, true, true)
                ProcessLifecycleOwner.get().lifecycle.removeObserver(this@SdkLifecycleObserver)
            }
        }
    }
}
