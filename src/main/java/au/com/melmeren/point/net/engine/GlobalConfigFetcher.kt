/*
 * Fetches the global configuration for a project and turns the outcome into exactly one listener
 * callback, always delivered on the main dispatcher. The network call runs on the caller's
 * dispatcher. A 404 means an invalid project id, and any other unsuccessful response is an
 * authentication failure carrying the HTTP message. A successful body stores the point,
 * notification and remote-config URLs in the store, then reports success, while a missing body is
 * a failure. Exceptions inside the try are logged and reported as failures.
 */
package au.com.melmeren.point.net.engine

import android.util.Log
import au.com.melmeren.point.BDAuthenticationError
import au.com.melmeren.point.InvalidProjectIdError
import au.com.melmeren.point.api.GlobalConfigService
import au.com.melmeren.point.background.DispatcherProvider
import kotlinx.coroutines.withContext

internal suspend fun fetchGlobalConfig(
    projectId: String,
    globalConfigService: GlobalConfigService,
    urlStore: ServiceUrlStore,
    authenticationListener: AuthenticationListener,
    dispatcherProvider: DispatcherProvider = DispatcherProvider()
) {
    try {
        val globalConfigResponse = globalConfigService.getGlobalConfig(projectId)
        withContext(dispatcherProvider.main) {
            // 404 is checked before isSuccessful because a 404 is also unsuccessful and would
            // otherwise become a generic failure.
            if (globalConfigResponse.code() == 404) {
                authenticationListener.onInvalidProjectId(InvalidProjectIdError())
                return@withContext
            }
            if (!globalConfigResponse.isSuccessful) {
                authenticationListener.onAuthenticationFailed(BDAuthenticationError(globalConfigResponse.message()))
                return@withContext
            }
            val globalConfig = globalConfigResponse.body()
            if (globalConfig != null) {
                // URLs are stored before onAuthenticated so work started by the listener already
                // finds them.
                urlStore.setPointUrl(globalConfig.pointApiUrl)
                urlStore.setNotificationUrl(globalConfig.notificationUrl)
                urlStore.setRemoteConfigUrl(globalConfig.sdkConfigUrl)
                authenticationListener.onAuthenticated()
            } else {
                authenticationListener.onAuthenticationFailed(BDAuthenticationError("Bad authentication response"))
            }
        }
    } catch (exception: Exception) {
        Log.e("BluedotSDK", "Exception occurred while fetching GlobalConfig: $exception")
        withContext(dispatcherProvider.main) {
            // Falls back to toString when the exception has no localized message.
            authenticationListener.onAuthenticationFailed(BDAuthenticationError(exception.localizedMessage ?: exception.toString()))
        }
    }
}
