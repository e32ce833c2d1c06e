/*
 * Collects three kinds of parts in hash sets, so adding an equal part twice keeps one copy and the
 * add reports false. Readers get snapshots of the sets. clear empties all three sets at once and
 * leaves id unchanged.
 */
package au.com.melmeren.point.net.engine

import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.ruleEngine.model.filter.SpatialFilter
import au.com.melmeren.ruleEngine.model.rule.Rule

/**
 * The fences, fence filters and rules of one zone, under the id of its first fence. CheckoutEngine
 * keeps one for each checked-in fence.
 */
class ZoneRuleSet(val id:String ) {
    private val spatialObjectSet = mutableSetOf<ISpatialObject>()
    private val filterSet = mutableSetOf<SpatialFilter>()
    private val ruleSet = mutableSetOf<Rule>()

    /**
     * Returns a copy, so callers cannot change the internal set, and later adds or clear() don't
     * alter it.
     */
    fun getSpatialObjects(): Set<ISpatialObject> = spatialObjectSet.toSet()

    fun getFilters(): Set<SpatialFilter> = filterSet.toSet()

    fun getRules(): Set<Rule> = ruleSet.toSet()

    fun clear(){
        spatialObjectSet.clear()
        filterSet.clear()
        ruleSet.clear()
    }

    /**
     * Returns false when an equal object is already present, and the set is left as it was.
     */
    fun addSpatialObject(spatialObject: ISpatialObject): Boolean {
        return spatialObjectSet.add(spatialObject)
    }

    fun addFilter(filter: SpatialFilter): Boolean = filterSet.add(filter)

    fun addRule(rule: Rule): Boolean = ruleSet.add(rule)

    /**
     * False until each set holds at least one entry; after clear() it is false again.
     */
    fun isComplete(): Boolean {
        // For example, a set with one fence and one filter but no rule yet still returns false.
        return spatialObjectSet.isNotEmpty() && filterSet.isNotEmpty() && ruleSet.isNotEmpty()
    }
}
