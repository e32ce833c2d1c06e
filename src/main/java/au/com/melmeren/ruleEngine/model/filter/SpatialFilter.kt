/*
 * Exposes one read-only spatial object; ZoneRuleSet keeps such filters in a set.
 */
package au.com.melmeren.ruleEngine.model.filter

import au.com.melmeren.model.geo.ISpatialObject

/**
 * A filter bound to a spatial object, such as a fence.
 */
interface SpatialFilter {
    val spatialObject: ISpatialObject
}
