package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context

import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.CriterionFilter
import au.com.melmeren.ruleEngine.model.filter.Filter

import com.squareup.moshi.JsonClass

/**
 * Class representing [Filter] for bearing (or direction).  This Filter allows bearings
 * within the range defined by [fromAngle] and [toAngle]
 *
 * @param fromAngle The start angle, in degrees.
 * @param toAngle The end angle, in degrees.
 */
@JsonClass(generateAdapter = true)
data class BearingFilter(
    val fromAngle: Double = 0.0,
    val toAngle: Double = 0.0,
    override val filterType: String = Filter.FilterType.BEARING.jsonName,
    override val criterionProviderKey: String = CriterionKeys.Bearing.toString()
) : CriterionFilter(
    filterType = filterType,
    criterionProviderKey = criterionProviderKey
){
    /**
     * True when angle lies on the arc from startAngle up to endAngle, wrapping past 360. Example:
     * from 350 to 10, angle 0 gives 10 < 350, true; angle 20 gives 350 < 330, false. The start
     * angle itself never matches, and equal bounds, as in the defaults, match nothing.
     */
    private fun isAngleInRange(angle: Double, startAngle: Double, endAngle: Double): Boolean {
        val startDiff = startAngle - angle
        val endDiff = endAngle - angle

        // Both differences are normalised into [0, 360) before comparing.
        return (if (endDiff < 0.0f) endDiff + 360.0f else endDiff) < (if (startDiff < 0.0f) startDiff + 360.0f else startDiff)
    }

    /**
     * A negative criterion always fails, whatever the range. The criterion must be a Double.
     */
    override fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean {
        return (criterion as Double) >= 0 && isAngleInRange(
            criterion,
            fromAngle,
            toAngle
        )
    }
}
