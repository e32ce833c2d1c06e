/*
 * Each call returns a list, so a supplier can give several attributes or none.
 */
package com.dynatrace.agent.events.enrichment

/**
 * Gives the attributes that one source adds to an event.
 */
public interface AttributeSupplier {
    public fun supply(): List<EnrichmentAttribute>
}
