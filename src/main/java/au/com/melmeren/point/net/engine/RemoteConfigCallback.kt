package au.com.melmeren.point.net.engine

import au.com.melmeren.model.RemoteConfig
import au.com.melmeren.point.BDRemoteConfigError
import au.com.melmeren.point.net.engine.event.TriggerEvent

/**
 * Ends initialize(): a fetched config is cached, SDK_INIT is sent and the listener gets null; a
 * failed fetch hands its error to the listener.
 */
internal class RemoteConfigCallback(
    private val listener: InitializationResultListener,
    private val worker: ServiceManagerWorker
) : (RemoteConfig?, BDRemoteConfigError?) -> Unit {

    override fun invoke(remoteConfig: RemoteConfig?, error: BDRemoteConfigError?) {
        if (remoteConfig == null) {
            listener.onInitializationFinished(error ?: BDRemoteConfigError("Empty response"))
            return
        }
        RemoteConfigCache.save(remoteConfig, worker._context!!)
        worker.sendTriggerEvent(TriggerEvent.Type.SDK_INIT, null)
        listener.onInitializationFinished(null)
    }
}
