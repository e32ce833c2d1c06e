/*
 * Exactly two levels at which a fence can be watched.
 */
package au.com.melmeren.application.model.geo

/**
 * How precisely a fence is watched: High fences are checked against accurate fixes only.
 */
enum class Accuracy {
    High,
    Low
}
