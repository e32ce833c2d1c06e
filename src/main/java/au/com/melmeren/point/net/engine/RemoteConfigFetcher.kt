/*
 * Fetches a project's remote config from the service that ApiClient builds for a given URL,
 * building a new service on every call. The suspending form turns each outcome into a
 * RemoteConfigResult. The callback form passes back a config or an error object.
 */
package au.com.melmeren.point.net.engine

import au.com.melmeren.model.RemoteConfig
import au.com.melmeren.point.BDRemoteConfigError
import au.com.melmeren.point.api.ApiClient
import au.com.melmeren.point.api.RemoteConfigService
import java.net.URL
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

suspend fun fetchRemoteConfig(url: URL, projectId: UUID): RemoteConfigResult {
    val remoteConfigService: RemoteConfigService =
            ApiClient.createRemoteConfigService(url)

    // Building the service above is outside the try, so only failures of the request itself are
    // turned into error results.
    return try {
        val response = remoteConfigService.getRemoteConfig(projectId)
        if (!response.isSuccessful) {
            // A non-success HTTP status uses the response's status message as the error text.
            return RemoteConfigResult.RemoteConfigError(BDRemoteConfigError(response.message()))
        } else {
            val remoteConfig = response.body()
            return if (remoteConfig != null) {
                RemoteConfigResult.RemoteConfigSuccess(remoteConfig)
            } else {
                RemoteConfigResult.RemoteConfigError(BDRemoteConfigError("Empty response"))
            }
        }
    } catch (e: Exception) {
        // An exception with no message gives the error text "null".
        RemoteConfigResult.RemoteConfigError(BDRemoteConfigError(e.message.toString()))
    }
}

/**
 * A successful response with an empty body calls back with both arguments null. Every other case
 * sets exactly one of them.
 */
fun fetchRemoteConfigAsync(url: URL, projectId: UUID, callback: (remoteConfig: RemoteConfig?, error: BDRemoteConfigError?) -> Unit) {
    val remoteConfigService: RemoteConfigService = ApiClient.createRemoteConfigService(url)
    remoteConfigService.getRemoteConfigCall(projectId).enqueue(object : Callback<RemoteConfig> {
        override fun onFailure(call: Call<RemoteConfig>, t: Throwable) {
            callback(null, BDRemoteConfigError(t.message.toString()))
        }

        override fun onResponse(call: Call<RemoteConfig>, response: Response<RemoteConfig>) {
            if (!response.isSuccessful) {
                callback(null, BDRemoteConfigError(response.message()))
            } else {
                val remoteConfig : RemoteConfig? = response.body()
                callback(remoteConfig, null)
            }
        }
    })
}
