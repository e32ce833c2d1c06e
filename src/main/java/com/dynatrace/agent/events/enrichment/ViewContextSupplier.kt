/*
 * Exposes a view's id and name as enrichment attributes under dotted view keys, reading both from
 * the ViewContext on each supply call.
 */
package com.dynatrace.agent.events.enrichment

import com.dynatrace.agent.view.ViewContext

internal class ViewContextSupplier(private val viewContext: ViewContext) : AttributeSupplier {
    override fun supply(): List<EnrichmentAttribute> = buildList {
        addAttribute(VIEW_ID_KEY, viewContext.id)
        addAttribute(VIEW_NAME_KEY, viewContext.name)
    }

    companion object {
        private const val VIEW_ID_KEY = "view.id"
        private const val VIEW_NAME_KEY = "view.name"
    }
}
