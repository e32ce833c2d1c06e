/*
 * Bundles configuration values: logging, alarm and filtering flags, checkout and GPS/Wi-Fi
 * accuracy thresholds, nested heartbeat and tempo settings, a profile type and an update interval,
 * each with a declared default.
 */
package au.com.melmeren.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteConfig(
    val applicationLoggingEnabled: Boolean = false,
    val checkoutDistanceAccuracy: Double = 50.0,
    val checkoutTimeAccuracy: Double = 60.0,
    val enableAlarmClock: Boolean = false,
    val filteringEnabled: Boolean = false,
    val heartbeat: HeartBeatConfig = HeartBeatConfig(),
    val tempo: TempoConfig = TempoConfig(),
    val trackingOnGpsAccuracyThreshold: Double = 200.0,
    val triggeringOnGpsAccuracyThreshold: Double = 20.0,
    val triggeringOnWifiAccuracyThreshold: Double = 100.0,
    val useCaseType: ProfileType = ProfileType.DEFAULT,
    val remoteConfigUpdateInterval: Int = 86400
)
