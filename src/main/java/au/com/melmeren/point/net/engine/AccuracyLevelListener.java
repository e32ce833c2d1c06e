/*
 * Package-private, so only engine classes in this package can implement it.
 */
package au.com.melmeren.point.net.engine;

/**
 * Single-method callback that delivers an AccuracyLevel.
 */
interface AccuracyLevelListener {
    void onAccuracyLevel(AccuracyLevel accuracyLevel);
}
