/*
 * Identifies a view by id and name, and data class equality compares both.
 */
package com.dynatrace.agent.view

internal data class ViewContext(val id: String, val name: String)
