/*
 * Turns a TimeMetrics value into two enrichment attributes: its start time and its duration.
 */
package com.dynatrace.agent.events.enrichment

internal class TimeMetricsSupplier(val metrics: TimeMetrics) : AttributeSupplier {
    override fun supply(): List<EnrichmentAttribute> = buildList {
        addAttribute(START_TIME_KEY, metrics.startTime)
        // The duration is truncated to whole milliseconds, so 1.9 ms is reported as 1.
        addAttribute(DURATION_KEY, metrics.duration.inWholeMilliseconds)
    }

    companion object {
        private const val START_TIME_KEY = "start_time"
        private const val DURATION_KEY = "duration"
    }
}
