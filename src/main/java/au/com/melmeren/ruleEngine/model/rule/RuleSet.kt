/*
 * Groups rules with the date range and optional area they apply to, on top of BaseModel's id and
 * creation time; iterating a RuleSet walks its rules.
 */
package au.com.melmeren.ruleEngine.model.rule

import au.com.melmeren.lang.DeepEquals
import au.com.melmeren.model.BaseModel
import au.com.melmeren.model.geo.Geometry
import au.com.melmeren.schedule.model.range.DateRange
import au.com.melmeren.util.id.IdGenerator
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import java.util.HashSet

@JsonClass(generateAdapter = true)
class RuleSet(
    val rules: Set<Rule> = HashSet(),
    val validDateRange: DateRange = DateRange(Date(), 0.0),
    val validArea: Geometry? = null,
    override val id: String = IdGenerator().generate(),
    override val creationTime: Date = Date()
) : BaseModel(id, creationTime), Iterable<Rule>, Serializable {
    /**
     * Requires BaseModel equality first, then matching area and date range, and compares rules
     * with DeepEquals.setsEqual rather than plain Set equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RuleSet) return false
        if (!super.equals(other)) return false

        if (other.validArea != validArea) return false
        if (other.validDateRange != validDateRange) return false
        return DeepEquals.setsEqual(rules, other.rules)
    }

    /**
     * Mixes rules, date range, area and id with the usual multiply-by-31 scheme; creationTime is
     * not included.
     */
    override fun hashCode(): Int {
        var result = rules.hashCode()
        result = 31 * result + validDateRange.hashCode()
        result = 31 * result + (validArea?.hashCode() ?: 0)
        result = 31 * result + id.hashCode()
        return result
    }

    override fun iterator() = rules.iterator()

    override fun toString(): String {
        return "RuleSet(rules=$rules, validDateRange=$validDateRange, validArea=$validArea, id=$id, creationTime=$creationTime)"
    }


}
