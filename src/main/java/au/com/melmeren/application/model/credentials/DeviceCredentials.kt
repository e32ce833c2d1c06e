/*
 * A JSON object of apiKey and platformName; Moshi generates its adapter.
 */
package au.com.melmeren.application.model.credentials

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceCredentials(
    val apiKey: String,
    val platformName: String
)
