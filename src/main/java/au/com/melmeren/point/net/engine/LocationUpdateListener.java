package au.com.melmeren.point.net.engine;

import android.location.Location;

/**
 * Receives only fixes that passed the out-of-order, duplicate and bounce checks.
 */
public interface LocationUpdateListener {


    /**
     * Called when a new location is received
     * @param location contains the details of the new location
     */
    void onLocationChanged(Location location);
}
