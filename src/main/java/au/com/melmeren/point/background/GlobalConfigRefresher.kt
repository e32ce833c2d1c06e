/*
 * Fetches the global config for a project and writes its point, notification and remote config
 * URLs into the URL store. A missing project ID, or a 403 or 404 reply, is reported as a fatal
 * BDAuthenticationError through the error reporter. Other failures are only logged, and the stored
 * URLs are then left unchanged.
 */
package au.com.melmeren.point.background

import au.com.melmeren.point.BDAuthenticationError
import au.com.melmeren.point.ServiceErrorReporter
import au.com.melmeren.point.api.GlobalConfigService
import au.com.melmeren.point.net.engine.EngineLogger
import au.com.melmeren.point.net.engine.ServiceUrlStore

internal object GlobalConfigRefresher {

    internal suspend fun refreshGlobalConfig(
        projectID: String?,
        globalConfigService: GlobalConfigService,
        urlStore: ServiceUrlStore,
        errorReporter: ServiceErrorReporter,
        engineLogger: EngineLogger
    ) {
        // Without a project ID, no network call is made.
        if (projectID != null) {
            try {
                val response = globalConfigService.getGlobalConfig(projectID)
                engineLogger.log("GlobalConfig response: $response")
                // Only these two codes count as an invalid project; any other failing code falls
                // through to the logged-only path below.
                if (response.code() == 403 || response.code() == 404) {
                    engineLogger.log("ProjectID is invalid, reporting fatal error")
                    errorReporter.reportServiceError(BDAuthenticationError("Invalid ProjectID"))
                } else {
                    val globalConfig = response.body()
                    val logMessage = when {
                        // A failing status is checked first, so a null body is reported as empty
                        // only when the call succeeded.
                        !response.isSuccessful ->
                            "Error while refreshing GlobalConfig: ${response.message()}"

                        globalConfig == null ->
                            "Error while refreshing GlobalConfig: Empty response"

                        else -> {
                            // Each URL goes to the store in this fixed order.
                            urlStore.setPointUrl(globalConfig.pointApiUrl)
                            urlStore.setNotificationUrl(globalConfig.notificationUrl)
                            urlStore.setRemoteConfigUrl(globalConfig.sdkConfigUrl)
                            "GlobalConfig endpoints refreshed"
                        }
                    }
                    engineLogger.log(logMessage)
                }
            } catch (e: Exception) {
                // Exceptions, such as network errors, are logged but never passed to the error
                // reporter.
                engineLogger.log("Exception while refreshing GlobalConfig: ${e.message}")
            }
        } else {
            engineLogger.log("Missing projectID, reporting fatal error")
            errorReporter.reportServiceError(BDAuthenticationError("Missing projectID"))
        }
    }
}
