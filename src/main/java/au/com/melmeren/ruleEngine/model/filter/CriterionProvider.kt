/*
 * getValue returns Any?, so every caller must cast the value and handle null.
 */
package au.com.melmeren.ruleEngine.model.filter

/**
 * Gives a [CriterionFilter] the current value of its criterion, such as the time or the speed.
 */
interface CriterionProvider {
    fun getValue(): Any?
}
