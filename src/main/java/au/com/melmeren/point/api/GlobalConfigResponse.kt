/*
 * Holds the global config's three endpoint URLs; all three are required and non-null.
 */
package au.com.melmeren.point.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class GlobalConfigResponse(
    val pointApiUrl: String,
    val notificationUrl: String,
    val sdkConfigUrl: String
)
