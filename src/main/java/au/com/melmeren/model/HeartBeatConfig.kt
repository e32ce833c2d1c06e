/*
 * Holds one integer setting, heartbeatInterval, which defaults to 21600 when not supplied.
 */
package au.com.melmeren.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HeartBeatConfig(
    val heartbeatInterval: Int = 21600
)
