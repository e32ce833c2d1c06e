package au.com.melmeren.point.net.engine;

/**
 * Single-method callback that delivers an AccuracyLevel.
 */
interface ResultCallback {
    void onResult(AccuracyLevel accuracyLevel);
}
