package au.com.melmeren.ruleEngine.model.filter

/**
 * Super class for any filters that require providers,
 * this just takes the filterType and criterionProviderKey
 */
abstract class ProviderFilter(
    override val filterType: String,
    override val criterionProviderKey: String
) : CriterionFilter(
    filterType = filterType,
    criterionProviderKey = criterionProviderKey
)
