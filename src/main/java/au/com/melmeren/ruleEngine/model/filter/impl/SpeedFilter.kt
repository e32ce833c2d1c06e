/*
 * Defines a criterion filter that accepts a numeric speed reading lying within an inclusive
 * minimum to maximum range, with value-based equality and hashing over its four constructor
 * properties.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context
import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.CriterionFilter
import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SpeedFilter(val maximumSpeed: Double = 0.0,
                  val minimumSpeed: Double = 0.0,
                  override val criterionProviderKey: String = CriterionKeys.Speed.toString(),
                  override val filterType: String = Filter.FilterType.SPEED.jsonName)
  : CriterionFilter(filterType = filterType, criterionProviderKey = criterionProviderKey) {

  fun isWithinSpeed(context: Context?, criterion: Double, location: FilteredLocation): Boolean {
    // Example: min 1.0 and max 5.0 accept 1.0, 3.0 and 5.0 but reject 5.1 and any negative
    // reading; with both defaults at 0.0 only 0.0 passes, and NaN fails because every comparison
    // with it is false.
    return criterion >= 0.0 && criterion >= minimumSpeed && criterion <= maximumSpeed
  }

  /**
   * criterion must be a Number, otherwise the cast throws ClassCastException.
   */
  override fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean {
    return isWithinSpeed(context, (criterion as Number).toDouble(), location)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SpeedFilter) return false

    // Double.compare instead of == makes two NaN limits equal while 0.0 and -0.0 differ, matching
    // the bit-based hash below.
    if (java.lang.Double.compare(maximumSpeed, other.maximumSpeed) != 0) return false
    if (java.lang.Double.compare(minimumSpeed, other.minimumSpeed) != 0) return false
    if (criterionProviderKey != other.criterionProviderKey) return false
    return if (filterType != other.filterType) false else true

  }

  override fun hashCode(): Int {
    var result: Int
    var temp: Long
    temp = java.lang.Double.doubleToLongBits(maximumSpeed)
    result = (temp xor (temp ushr 32)).toInt()
    temp = java.lang.Double.doubleToLongBits(minimumSpeed)
    result = 31 * result + (temp xor (temp ushr 32)).toInt()
    result = 31 * result + criterionProviderKey.hashCode()
    result = 31 * result + filterType.hashCode()
    return result
  }

  override fun toString(): String {
    return "SpeedFilter(maximumSpeed=$maximumSpeed, minimumSpeed=$minimumSpeed, criterionProviderKey=$criterionProviderKey, filterType=$filterType)"
  }

}
