/*
 * A filter that passes when the criterion handed to it is a set of fences containing this filter's
 * own fence. The fence also defaults to being the spatial object and the only starting member of
 * fences. A Moshi adapter is generated for the class.
 */
package au.com.melmeren.application.model.filter.impl

import android.content.Context
import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.CriterionFilter
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.SpatialFilter
import au.com.melmeren.util.id.IdGenerator
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FenceFilter @JvmOverloads constructor(
        val fence: Fence,
        override val name: String,
        override val id: String = IdGenerator().generate(),
        override val filterType: String = Filter.FilterType.FENCE.jsonName,
        override val criterionProviderKey : String = CriterionKeys.Fences.toString(),
        var fences: MutableSet<Fence> = hashSetOf(fence),
        override val spatialObject: ISpatialObject = fence
) : CriterionFilter(id, name, filterType, criterionProviderKey), SpatialFilter, Comparable<Filter> {

    override fun compareTo(other: Filter): Int {
        when(other) {
            is FenceFilter -> {
                // Only fence ids are compared. Two filters with different names or ids but the
                // same fence id compare as 0. Any non-FenceFilter argument throws
                // NotImplementedError.
                return fence.id.compareTo(other.fence.id)
            }
            else -> throw NotImplementedError("Other Filter type not supported")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean {
        (criterion as Set<Fence>).forEach { if (it == fence) return true }
        return false
    }
}
