package au.com.melmeren.ruleEngine.model.filter

/**
 * Super class for any filters that require providers,
 * this just takes the filterType and criterionProviderKey
 */
abstract class ProviderFilter(
    private val filterType: String,
    private val criterionProviderKey: String
) : CriterionFilter(
    filterType = filterType,
    criterionProviderKey = criterionProviderKey
)
