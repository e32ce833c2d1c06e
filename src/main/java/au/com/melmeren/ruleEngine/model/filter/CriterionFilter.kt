/*
 * Evaluates a filter against a value pulled from an attached CriterionProvider and delegates the
 * actual test to subclasses through the three-argument evaluateInternal. The provider is transient
 * and must be attached with setCriterionProvider, using the key in cachedCriterionProviderKey.
 * Unlike criterionProviderKey, that key is not transient, so it survives Java serialization. Until
 * a provider is attached, evaluation yields false.
 */
package au.com.melmeren.ruleEngine.model.filter

import android.content.Context
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.util.id.IdGenerator

abstract class CriterionFilter(
    @field:Transient open val id: String = IdGenerator().generate(),
    override val name: String = "",
    @field:Transient override val filterType: String,
    @field:Transient open val criterionProviderKey: String,
    open val cachedCriterionProviderKey: String = criterionProviderKey
) : Filter(
        name = name,
        filterType = filterType,
        id = id
    ) {
    @Transient
    private var criterionProvider: CriterionProvider? = null

    var cachedCriterionProviderKeys: Set<String> = HashSet()

    @Transient
    private var lastEvaluatedCriterion: Any? = null

    override fun evaluateInternal(
        context: Context?,
        location: FilteredLocation
    ): Boolean {

        // A filter restored from serialization has no provider, so it falls through to false until
        // one is set again.
        if (criterionProvider != null) {
            val criterion = criterionProvider!!.getValue()

            // if the same criterion as the last location, just return the last evaluation,
            // this skipping of the actual evaluate essential for this not to break sequence filters
            return if (criterion == lastEvaluatedCriterion) {
                // lastEvaluation holds the result stored by the most recent Filter.evaluate call.
                // An unchanged criterion, compared with equals, repeats that result without
                // re-running the subclass test.
                lastEvaluation
            } else {
                lastEvaluatedCriterion = criterion

                evaluateInternal(context, criterion, location)
            }
        }

        return false
    }

    abstract fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean
    /**
     * Only the single expected key is accepted; any other key throws, so a provider meant for
     * another filter is never attached silently.
     */
    open fun setCriterionProvider(providerKey: String, criterionProvider: CriterionProvider) {
        if (providerKey == cachedCriterionProviderKey) {
            this.criterionProvider = criterionProvider
        } else
            throw RuntimeException(
                "Attempted to set a criterionProvider for unknown criterionProvider key " +
                        "'$providerKey', only the key '$cachedCriterionProviderKey' is expected by ${javaClass.simpleName}"
            )
    }

    open fun getCriterionProvider(providerKey: String): CriterionProvider? {
        return if (providerKey == cachedCriterionProviderKey) {
            criterionProvider
        } else null
    }
}
