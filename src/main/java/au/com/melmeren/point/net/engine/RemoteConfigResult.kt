/*
 * The outcome of the suspending fetch: either the config, or the error explaining why there is
 * none.
 */
package au.com.melmeren.point.net.engine

import au.com.melmeren.model.RemoteConfig
import au.com.melmeren.point.BDRemoteConfigError

sealed class RemoteConfigResult {
    data class RemoteConfigSuccess(val remoteConfig: RemoteConfig) : RemoteConfigResult()
    data class RemoteConfigError(val configError: BDRemoteConfigError) : RemoteConfigResult()
}
