/*
 * Holds two integer tempo settings with defaults, readable from JSON.
 */
package au.com.melmeren.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TempoConfig(
    val tempoTimeoutPeriod: Int = 30 * 60,
    val tempoUpdateInterval: Int = 60
)
