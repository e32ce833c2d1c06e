/*
 * Four fixed keys; renaming a constant changes its key.
 */
package au.com.melmeren.application.model.filter

/**
 * Keys under which criterion providers are set on filters; the name is the key.
 */
enum class CriterionKeys {
    Fences,
    Time,
    Bearing,
    Speed
}
