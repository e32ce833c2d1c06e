/*
 * Treats its child filters as fences and is satisfied when the share of them recorded as crossed
 * reaches a percentage threshold. Each check first calls the base class's removeExpired with the
 * criterion date. It then records a crossing for every child that currently evaluates true and
 * compares crossedFences.size with the number of children. Changes in the ratio are logged once a
 * context has supplied a logger.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context

import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.EngineLogger
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.Filter.FilterType

import com.squareup.moshi.JsonClass

import java.util.Date

@JsonClass(generateAdapter = true)
data class PercentageCrossedFilter(override val percentage: Double, override val timeOutSeconds: Long,
        override val filters: List<Filter>,
        override val filterType: String = FilterType.PERCENTAGE_CROSSED.jsonName):
        FenceCrossingFilter(percentage,timeOutSeconds, filters = filters, filterType = filterType) {

    /**
     * Transient, so the last reported ratio and the logger stay out of the serialized form and
     * start fresh on a newly built object.
     */
    @Transient
    private var lastPercentage = 0.0
    @Transient
    private var logger : EngineLogger? = null

    fun checkCrossed(context: Context?, criterion: Date, location: FilteredLocation): Boolean {
        removeExpired(context, criterion)

        filters.forEach {
            if (it.evaluate(context, location)) {
                // A store is created only when a context is present; otherwise null is passed.
                recordCrossing(context, context?.let { c -> newStore(c) }, it, location)
            }
        }
        // Example: 3 crossed out of 4 fences gives 0.75, which meets a percentage of 75 because
        // the threshold is percentage divided by 100. An empty filter list gives 0/0, which is NaN
        // and never meets the threshold.
        val crossedRatio = crossedFences.size.toDouble() / filters.size.toDouble()

        val conditionFulfilled = crossedRatio >= (percentage /100)

        //The logger is created lazily once a context is available.
        if(context != null && logger == null) {
            logger = ContextLogger(context)
        }

        // A message is written only when the ratio differs from the previous check.
        if(lastPercentage != crossedRatio){
            lastPercentage = crossedRatio
            logger?.logMessage("percentageCrossed condition changed with percentage $crossedRatio", true, true)
        }
        if(conditionFulfilled) {
            logger?.logMessage("percentageCrossed condition fulfilled with size " + crossedFences.size, true, true)
        }

        return conditionFulfilled
    }

    override fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean {
        // criterion must be a Date; any other value, including null, makes the cast throw.
        return checkCrossed(context, criterion as Date, location)
    }

}
