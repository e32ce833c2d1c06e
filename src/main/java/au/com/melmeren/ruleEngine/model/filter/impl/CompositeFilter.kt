/*
 * Combines the boolean results of child filters with one logical operator, evaluating the children
 * in list order and stopping at the first one that settles the answer.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context

import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.Filter.FilterType
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter.Operator.*

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CompositeFilter(val operator: Operator = AND, override val name: String = "",
                           val description: String = "",
                           var filters: List<Filter> = arrayListOf()) :
    Filter(name, filterType = FilterType.COMPOSITE.jsonName) {

    enum class Operator {
        AND,OR,XOR,NAND,NOR
    }

    /**
     * Each child is run through its own evaluate, and the loop returns as soon as the operator's
     * outcome is fixed, so later children are not evaluated. With an empty list, AND and NOR give
     * true and the others give false. XOR here becomes true once at least one child was true and
     * one was false: results true, true, false return true at the third child.
     */
    override fun evaluateInternal(context: Context?, location: FilteredLocation): Boolean {
        var result = false
        var falseFound = false
        var trueFound = false
        filters.forEach { filter->
            if (filter.evaluate(context, location)) trueFound = true else falseFound = true
            when(operator) {
                AND -> { if (falseFound) return false }
                OR -> { if (trueFound) return true }
                XOR -> { if (trueFound && falseFound) return true }
                NAND -> { if (falseFound) return true }
                NOR -> { if (trueFound) return false }
            }
        }
        when(operator) {
            AND, NOR -> result = true   //If AND or NOR reached here, no filter decided otherwise, return true.
            OR, XOR, NAND -> result = false //If OR, XOR or NAND reached here, their condition was never met, return false.
        }
        return result
    }
}
