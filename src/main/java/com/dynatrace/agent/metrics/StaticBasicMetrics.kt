/*
 * Process-wide device and app facts, implemented by StaticBasicMetricsImpl; every value except
 * deviceIsRooted may be null.
 */
package com.dynatrace.agent.metrics

/**
 * Values that stay the same while the process runs.
 */
internal interface StaticBasicMetrics {
    val deviceManufacturer: String?
    val deviceModelIdentifier: String?
    val deviceIsRooted: Boolean
    val osName: String?
    val osVersion: String?
    val bundle: String?
    val appVersion: AppVersion?
}
