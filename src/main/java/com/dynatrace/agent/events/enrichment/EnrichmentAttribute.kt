/*
 * The helpers append attributes to a mutable list. The null-checking one skips null values, while
 * addAttribute takes only a non-null value by its type.
 */
package com.dynatrace.agent.events.enrichment

/**
 * One key and value added to an event.
 */
public data class EnrichmentAttribute(val key: String, val value: Any)

internal fun MutableList<EnrichmentAttribute>.addAttribute(key: String, value: Any) {
    add(EnrichmentAttribute(key, value))
}

/**
 * Adds nothing when value is null, so the event carries no entry for the key.
 */
internal fun MutableList<EnrichmentAttribute>.addAttributeIfValueNotNull(key: String, value: Any?) {
    if (value != null) {
        addAttribute(key, value)
    }
}
