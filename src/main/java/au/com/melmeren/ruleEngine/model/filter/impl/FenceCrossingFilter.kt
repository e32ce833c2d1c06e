package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context

import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.point.model.CrossedFenceDetails
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.CriterionFilter
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.CrossedFenceStore

import java.util.Date

import org.threeten.bp.Instant

/**
 * This model is used to represent a filter that establishes the percentage and timeout settings for crossed fences via the [percentage] and [timeOutSeconds],
 * and keeps track of the crossed fences in memory and in a [CrossedFenceStore].
 */
abstract class FenceCrossingFilter(initialPercentage: Double = 0.0,
                                   initialTimeOutSeconds: Long = 0,
                                   override val name: String = "",
                                   description: String = "",
                                   filters: List<Filter> = arrayListOf(),
                                   private val criterionKey: String = CriterionKeys.Time.toString(),
                                   filterType: String): CriterionFilter(name = name,
                                                                        filterType = filterType,
                                                                        criterionProviderKey = criterionKey), Cloneable {
    abstract val percentage: Double
    abstract val timeOutSeconds: Long
    abstract val filters: List<Filter>

    @Volatile
    var crossedFences = mutableMapOf<Filter, CrossedFenceDetails>()
    // Synchronization lock object
    private val lock = Any()

    // Creates a new CrossedFenceStore for the given context
    fun newStore(context: Context): CrossedFenceStore {
        return CrossedFenceStore(context)
    }

    /**
     * Clears all crossed fences in a thread-safe manner.
     * This ensures no other operations on [crossedFences] occur during the clear process.
     */
    fun clearCrossedFences(context: Context?) {
        synchronized(lock) {
            // Store entries are removed only when a context is given, but the in-memory map is
            // always cleared.
            context?.let {
                newStore(context).run {
                    crossedFences.forEach { entry ->
                        removeEntry(keyFor(filter = entry.key))
                    }
                }
            }
            crossedFences.clear()
        }
    }

    /**
     * Get the key for a given filter: the fence id for a [FenceFilter], "Unknown" otherwise.
     */
    fun keyFor(filter: Filter): String  {
        // Every filter that is not a FenceFilter gets the same key, so their store entries
        // overwrite each other.
        return when (filter) {
            is FenceFilter -> filter.fence.id
            else -> "Unknown"
        }
    }

    /**
     * Add a crossing record to memory and, when a context and store are given, to the [CrossedFenceStore].
     */
    fun recordCrossing(context: Context?,
         kvStore: CrossedFenceStore?,
         filter: Filter,
         location: LocationDetails,
         crossTime: Instant
    ) {
        synchronized(lock) {
            val details = CrossedFenceDetails(location, crossTime)
            // The store is written only when both context and kvStore are non-null.
            context?.let {
                kvStore?.saveEntry(keyFor(filter), details)
            }
            // A new crossing for the same filter replaces the earlier one.
            crossedFences.put(filter, details)
        }
    }

    /**
     * Add a crossing record to memory and, when a context and store are given, to the [CrossedFenceStore].
     */
    fun recordCrossing(context: Context?,
                                 kvStore: CrossedFenceStore?,
                                 filter: Filter,
                                 location: FilteredLocation) {
        synchronized(lock) {
            val details = CrossedFenceDetails(location)
            context?.let {
                kvStore?.saveEntry(keyFor(filter), details)
            }
            crossedFences.put(key = filter, value = details)
        }
    }

    /**
     * Removes expired crossed fences.
     * Entries are deleted if the timeout has elapsed since their location's time.
     */
    fun removeExpired(context: Context?, criterion: Date) {
        // Skips all work when nothing is recorded or id is blank.
        if (crossedFences.isNotEmpty() &&
            id.isBlank().not()) {
            synchronized(lock) {
                val iterator = crossedFences.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val filter = entry.key
                    val details = entry.value
                    filter?.let {
                        // Example: criterion at 10:00:30 with the location at 10:00:00 gives 30000
                        // ms, which is 30 s, so a 30 s timeout expires the entry. 29999 ms
                        // truncates to 29 s, so the entry stays.
                        val elapsedMillis = criterion.time - details.location.time.toEpochMilli()
                        if (elapsedMillis / 1000 >= timeOutSeconds) {
                            // Removing through the iterator keeps the loop from throwing
                            // ConcurrentModificationException.
                            iterator.remove()
                            context?.let {
                                newStore(context).removeEntry(keyFor(filter))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a [PercentageCrossedFilter] with this filter's percentage, timeout and filters.
     *
     * @return the new [PercentageCrossedFilter].
     */
    public override fun clone(): Any {
        // This always builds a PercentageCrossedFilter, whatever the subclass. The recorded
        // crossedFences are not passed on.
        return PercentageCrossedFilter(percentage, timeOutSeconds, filters)
    }
}
