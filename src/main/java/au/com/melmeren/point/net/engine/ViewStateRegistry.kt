/*
 * Keeps at most one ViewStateObserver attached to the process-wide lifecycle, creating it on first
 * request and reusing it afterwards. Creation and removal both touch the shared observer field on
 * the main dispatcher.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ViewStateRegistry : CoroutineScope {

    private var observer : ViewStateObserver? = null
    private val job = Job()
    override val coroutineContext = job

    suspend fun getOrCreateObserver(context: Context): AppRunState = withContext(Dispatchers.Main)
    {
        // A repeat call returns the existing observer's state and does not register a second
        // lifecycle observer.
        observer?.let { return@withContext it.state }

        val lifecycle = ProcessLifecycleOwner.get().lifecycle

        // The callback reports whether the worker currently holds a notification.
        val newObserver = ViewStateObserver(lifecycle, context) {
            ServiceManagerWorker.obtainInstance(context).getNotification() != null
        }.also {
            lifecycle.addObserver(it)
        }
        observer = newObserver

        newObserver.state
    }

    fun unregisterObserver()
    {
        observer?.also {
            launch(Dispatchers.Main)
            {
                ProcessLifecycleOwner.get()
                    .lifecycle
                    .removeObserver(it)
                observer = null
            }
        }
    }
}
