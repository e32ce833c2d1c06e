/*
 * Maps filter sets to and from JSON arrays for Moshi.
 */
package au.com.melmeren.point.data

import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

internal object FilterHashSetMoshiAdapter {
    /**
     * Filters that are equal to one another collapse into a single entry on read.
     */
    @FromJson
    fun arrayListFromJson(list: List<Filter>): HashSet<Filter> =
        HashSet(list)

    /**
     * The output array follows the set's iteration order.
     */
    @ToJson
    fun hashSetToJson(set: HashSet<Filter>): List<Filter> =
        set.toList()
}
