package au.com.melmeren.ruleEngine.model.rule

import au.com.melmeren.ruleEngine.model.action.ManageableAction
import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.ArrayList

/**
 * Model that represents a rule
 */
@JsonClass(generateAdapter = true)
class Rule(
        val name: String,
        val actions: MutableList<ManageableAction> = ArrayList(),
        val filter: Filter,
        val destination: Destination? = null
) : Serializable
