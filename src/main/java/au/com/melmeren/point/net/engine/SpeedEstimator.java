/*
 * Estimates speed from the two most recent locations, held in static fields shared across the
 * whole process.
 */
package au.com.melmeren.point.net.engine;

import android.location.Location;

public final class SpeedEstimator {

    public static final SpeedEstimator INSTANCE = new SpeedEstimator();

    private static Location lastLocation;
    private static Location currentLocation;
    /**
     * Returns NaN for both values until two locations have been pushed. Example: 50 m over 10 000
     * ms gives 50 × 1000 / 10 000 = 5 m/s; accuracies 10 and 5 give (10 + 5) × 2 = 30, and -1 when
     * either lacks accuracy. Equal timestamps divide by zero in float and give infinity or NaN.
     */
    public static final Speed estimateSpeed() {

        Location prev = lastLocation;
        Location cur = currentLocation;
        if (prev == null || cur == null) {
            return new Speed(Float.NaN, Float.NaN);
        }

        // metres per millisecond -> m/s
        long deltaT = cur.getTime() - prev.getTime();
        float deltaD = prev.distanceTo(cur) * 1000;
        float speed = deltaD / deltaT;
        float accuracy = -1;
        if (prev.hasAccuracy() && cur.hasAccuracy()) {
            accuracy = (cur.getAccuracy() + prev.getAccuracy()) * 2;
        }
        return new Speed(
                speed,
                accuracy
        );
    }

    /**
     * Shifts the current location into the previous slot; pushing null makes estimates NaN until
     * two more non-null locations arrive.
     */
    public static final void pushLocation(Location location) {
        lastLocation = currentLocation;
        currentLocation = location;
    }

    private SpeedEstimator() {

    }
}
