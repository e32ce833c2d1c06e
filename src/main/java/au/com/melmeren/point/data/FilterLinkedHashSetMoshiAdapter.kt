/*
 * Applies the same array-to-set mapping for filters, and it also produces a plain HashSet.
 */
package au.com.melmeren.point.data

import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

internal object FilterLinkedHashSetMoshiAdapter {
    /**
     * The array order is not kept on read, because the result is a HashSet.
     */
    @FromJson
    fun arrayListFromJson(list: List<Filter>): HashSet<Filter> =
        HashSet(list)

    @ToJson
    fun hashSetToJson(set: HashSet<Filter>): List<Filter> =
        set.toList()
}
