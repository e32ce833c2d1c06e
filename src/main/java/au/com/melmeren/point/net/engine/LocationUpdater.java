/*
 * Abstracts requesting and cancelling location updates delivered to a Play services
 * LocationCallback at a given interval.
 */
package au.com.melmeren.point.net.engine;

import com.google.android.gms.location.LocationCallback;

public interface LocationUpdater {
    void requestLocationUpdates(final LocationCallback locationCallback, final long interval);

    void removeLocationUpdates(LocationCallback locationCallback);
}
