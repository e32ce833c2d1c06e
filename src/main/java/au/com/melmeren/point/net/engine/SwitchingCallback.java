/*
 * Lets one object serve as both a location callback and a reset receiver, casting target at call
 * time to the type each event needs.
 */
package au.com.melmeren.point.net.engine;

import android.location.Location;

import au.com.melmeren.point.background.LocationUpdateCallback;

/**
 * Shared callback whose behavior on reset is selected by {@code kind}.
 */
public final class SwitchingCallback implements LocationUpdateCallback, ResetResultReceiver  {

    public final int kind;
    public final Object target;

    public SwitchingCallback(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLocationUpdate(final Location location) {
        // Location updates ignore kind; target must be a LocationTracker or the cast throws
        // ClassCastException.
        LocationTracker.handleLocation((LocationTracker) target, location);
    }

    @Override
    public final void onResetFinished(BDError error) {
        // Kind 1 expects a ControlEngine, which rebroadcasts the reset error; any other kind
        // expects a ServiceManagerWorker to handle it.
        switch (kind) {
            case 1: ((ControlEngine) target).broadcastError(error); break;
            default: ServiceManagerWorker.onSdkResetError((ServiceManagerWorker) target, error); break;
        }
    }
}
