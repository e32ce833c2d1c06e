/*
 * Groups an event's id, timestamp, priority flag and byte size as one value.
 */
package com.dynatrace.agent.storage.db

internal data class EventMetadata(
    val id: Long,
    val timestamp: Long,
    val isPriorityData: Boolean,
    val eventSizeBytes: Int,
)
