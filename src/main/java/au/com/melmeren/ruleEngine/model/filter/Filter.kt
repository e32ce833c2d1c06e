/*
 * Base class for rule filters. evaluate runs the subclass's evaluateInternal and keeps the result
 * in lastEvaluation, which subclasses such as CriterionFilter can return again without
 * re-evaluating.
 */
package au.com.melmeren.ruleEngine.model.filter

import android.content.Context
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.util.id.IdGenerator
import java.io.Serializable

abstract class Filter internal constructor(
    name: String,
    private val description: String = "",
    @Transient
    open val filterType: String,
    private val id: String = IdGenerator().generate()) : Serializable {

    private val filterName: String = name

    abstract val name: String

    /**
     * Each constant pairs a filter type with the string used for it in JSON.
     */
    enum class FilterType(val jsonName: String) {
        FENCE( "fence"),
        COMPOSITE("composite"),
        SPEED("speed"),
        BEARING("bearing"),
        TIME_OF_DAY_RANGE("timeOfDayRange"),
        CALENDER_DATE_RANGE("calendarDateRange"),
        PERCENTAGE_CROSSED("percentageCrossed"),
        SEQUENCE("sequence");
    }

    abstract fun evaluateInternal(context: Context?, location: FilteredLocation): Boolean
    
    /**
     * Holds the result of the latest evaluate call and is false before any evaluation; a direct
     * call to evaluateInternal does not update it.
     */
    var lastEvaluation = false
    
    fun evaluate(context: Context?, location: FilteredLocation): Boolean {
        lastEvaluation = evaluateInternal(context, location)

        return lastEvaluation
    }
}
