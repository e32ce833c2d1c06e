/*
 * Holds one mutable level that starts at NONE. request replaces it, and isRequested compares by
 * identity, which for enum constants is the same as equality.
 */
package au.com.melmeren.point.net.engine;

/**
 * The accuracy level currently requested from the location provider.
 */
final class RequestState {
    private AccuracyLevel state = AccuracyLevel.NONE;

    public void request(AccuracyLevel level) {
        state = level;
    }

    public AccuracyLevel getState() {
        return state;
    }

    public boolean isRequested(AccuracyLevel level) {
        return state == level;
    }
}
