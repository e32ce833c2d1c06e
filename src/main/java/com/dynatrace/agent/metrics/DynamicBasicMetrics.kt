/*
 * Per-event device readings, implemented by DynamicBasicMetricsImpl, whose builder sets each
 * value; geoLocation is the only nullable one.
 */
package com.dynatrace.agent.metrics

import android.location.Location

/**
 * Values read again for each event. Screen sizes and the battery level are -1 when unknown; the
 * orientation is one of Configuration's ORIENTATION_ values.
 */
internal interface DynamicBasicMetrics {
    val deviceScreenWidth: Int
    val deviceScreenHeight: Int
    val deviceScreenOrientation: Int
    val deviceBatteryLevel: Int
    val geoLocation: Location?
}
