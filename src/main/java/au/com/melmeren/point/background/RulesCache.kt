package au.com.melmeren.point.background

/**
 * Cache of the rules as a raw string together with their expiry.
 */
interface RulesCache {

    fun saveRules(rulesString: String, expirySeconds: Long)

    /**
     * The result is nullable, so callers must handle an absent value.
     */
    fun loadRules(): RulesWithExpiry?

    fun clearRules()

    data class RulesWithExpiry(val rulesString: String, val expirySeconds: Long)
}
