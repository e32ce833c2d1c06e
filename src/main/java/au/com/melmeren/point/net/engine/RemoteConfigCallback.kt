/*
 * Because it is a function of a nullable config and a nullable error, it can be passed wherever
 * the fetch takes a plain callback. A non-null config counts as success even when an error is also
 * given. The listener is called exactly once either way.
 */
package au.com.melmeren.point.net.engine

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import au.com.melmeren.model.RemoteConfig
import au.com.melmeren.point.BDRemoteConfigError
import au.com.melmeren.point.SdkUtils
import au.com.melmeren.point.background.GlobalConfigRefreshWorker
import au.com.melmeren.point.net.engine.event.TriggerEvent
import java.util.concurrent.TimeUnit

/**
 * Ends initialize(): a fetched config is cached, the global-config refresh is scheduled (the work
 * that resetSdk cancels), SDK_INIT is sent and the listener gets null; a failed fetch hands its
 * error to the listener.
 */
internal class RemoteConfigCallback(
    private val listener: InitializationResultListener,
    private val worker: ServiceManagerWorker
) : (RemoteConfig?, BDRemoteConfigError?) -> Unit {

    override fun invoke(remoteConfig: RemoteConfig?, error: BDRemoteConfigError?) {
        if (remoteConfig == null) {
            // A null config with a null error still fails, using an error made here.
            listener.onInitializationFinished(error ?: BDRemoteConfigError("Empty response"))
            return
        }
        // worker._context must already be set; the !! throws if it is null.
        RemoteConfigCache.save(remoteConfig, worker._context!!)
        val refresh = PeriodicWorkRequest.Builder(GlobalConfigRefreshWorker::class.java,
                remoteConfig.remoteConfigUpdateInterval.toLong(), TimeUnit.SECONDS)
                .setConstraints(SdkUtils.connectedNetworkConstraints()).build()
        // KEEP leaves an already scheduled refresh untouched, so initializing again keeps the old
        // interval.
        WorkManager.getInstance(worker._context!!).enqueueUniquePeriodicWork("GLOBAL_CONFIG_WORK",
                ExistingPeriodicWorkPolicy.KEEP, refresh)
        worker.sendTriggerEvent(TriggerEvent.Type.SDK_INIT, null)
        listener.onInitializationFinished(null)
    }
}
