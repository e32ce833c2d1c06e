/*
 * Splits the metrics into static and dynamic parts, plus the session data used for internal
 * events.
 */
package com.dynatrace.agent.metrics

/**
 * The device, app and session values that every event carries.
 */
internal interface BasicMetricsProvider {
    fun obtainStaticBasicMetrics(): StaticBasicMetrics

    fun obtainDynamicBasicMetrics(): DynamicBasicMetrics

    fun getSessionForInternalEvent(): SessionInformationMetrics
}
