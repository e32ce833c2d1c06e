/*
 * Pairs a downloaded rule set with its version; Moshi generates the JSON adapter.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.ruleEngine.model.rule.RuleSet
import au.com.melmeren.util.Version
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RulesResponse(
    val rulesSet: RuleSet,
    val version: Version
)
