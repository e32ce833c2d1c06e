/*
 * Holds one position fix with its time, reported accuracy and optional GPS speed and bearing, plus
 * motion values derived against an earlier fix. updateFrom clears the derived values, then fills
 * in time delta, haversine distance, speed, acceleration and bearing from the earlier fix, so the
 * earlier fix's own derived speed feeds this fix's acceleration. Derived values hold sentinels
 * while unknown: -1 for time delta, distance, speed and bearing, and -1000 for acceleration, since
 * negative accelerations are real values. reset restores those sentinels, and the bounce filter in
 * this package lets a check pass when it sees them.
 */
package au.com.melmeren.point.net.engine.lufilter;

import android.os.Build;

import au.com.melmeren.model.geo.Location;
import au.com.melmeren.model.geo.Point;

/**
 * A representation of a GPS location. Calculates distance, speed, acceleration and bearing metrics
 * from a reference point.
 */
public class FilteredLocation extends Location {
   /**
    * Starts as Unknown in both constructors; callers such as the bounce filter assign the final
    * status.
    */
   private AccuracyStatus accuracyStatus;

   /**
    * Fix time in milliseconds; updateFrom divides differences by 1000 to get seconds.
    */
   private long time;

   // speed in meters per second if available
   private float gpsSpeed;

   // bearing in degrees clockwise from north if available
   private float gpsBearing;

   /**
    * Milliseconds since the earlier fix, or -1 when not derived.
    */
   private long timeDelta;

   /**
    * Great-circle metres to the earlier fix, or -1 when not derived.
    */
   private double distance;

   /**
    * Speed in m/s over the last interval (-1 when unknown) and its change per second (-1000 when
    * unknown).
    */
   private double speed, acceleration;

   /**
    * Degrees in [0, 360) from the earlier fix towards this one, or -1 when the move is too short
    * or too slow to give a direction.
    */
   private double initialBearing;

   // Android location provider that produced the fix
   private String provider;

   // debug tag for this location
   private String debugTag;

   /**
    * Builds a fix from raw values; altitude and altitude accuracy are zero, and GPS speed and
    * bearing are -1, meaning not reported.
    */
   public FilteredLocation(long time, 
           double latitude, double longitude, 
           float accuracy, String provider) {
       setAccuracyStatus(AccuracyStatus.Unknown);
       setTimeDelta(-1L);
       setDistance(-1d);
       setSpeed(-1d);
       setAcceleration(-1000d);
       setInitialBearing(-1d);

       setTime(time);
       setPoint(new Point(latitude, longitude));
       setAltitude(0);
       setAccuracy(accuracy);
       setAltitudeAccuracy(0);
       setGpsSpeed(-1);
       setGpsBearing(-1);
       setProvider(provider);
   }

    /**
     * Uses the spherical initial-bearing formula with the other fix as the start, so the result
     * points from other to this; atan2 gives -180..180 degrees, shifted into 0..360, e.g. -90
     * becomes 270.
     */
    private double bearingTo(FilteredLocation other) {
        double lat1 = Math.toRadians(other.getPoint().getLatitude());
        double long1 = Math.toRadians(other.getPoint().getLongitude());
        double lat2 = Math.toRadians(this.getPoint().getLatitude());
        double long2 = Math.toRadians(this.getPoint().getLongitude());

        double dLon = long2 - long1;

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1)*Math.sin(lat2) - Math.sin(lat1)*Math.cos(lat2)*Math.cos(dLon);
        double brng = Math.toDegrees((Math.atan2(y, x)));
        if (brng < 0) {
            brng += 360;
        }

        return brng;
    }

    public float getGpsBearing() {
        return gpsBearing;
    }

    /**
     * Haversine distance on a sphere with radius 6371000 m: a is the squared half-chord and c the
     * central angle in radians, so one degree of latitude along a meridian gives about 111195 m.
     */
    public double distanceTo(FilteredLocation other) {
        double R = 6371000; // metres

        double lat1 = this.getPoint().getLatitude();
        double lat2 = other.getPoint().getLatitude();
        double long1 = this.getPoint().getLongitude();
        double long2 = other.getPoint().getLongitude();
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double deltaPhi = Math.toRadians(lat2 - lat1);
        double deltaLam = Math.toRadians(long2 - long1);

        double a = Math.sin(deltaPhi/2) * Math.sin(deltaPhi/2) +
                Math.cos(phi1) * Math.cos(phi2) *
                Math.sin(deltaLam/2) * Math.sin(deltaLam/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return R * c;
    }

    public AccuracyStatus getAccuracyStatus() {
        return accuracyStatus;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Copies an Android fix; speed and bearing fall back to -1 when the fix does not report them.
     */
    public FilteredLocation(android.location.Location androidLocation) {
        if (androidLocation == null) {
            throw new IllegalArgumentException("androidLocation cannot be null");
        }
        setAccuracyStatus(AccuracyStatus.Unknown);
        setTimeDelta(-1L);
        setDistance(-1d);
        setSpeed(-1d);
        setAcceleration(-1000d);
        setInitialBearing(-1d);

        setTime(androidLocation.getTime());
        setPoint(new Point(androidLocation.getLatitude(), androidLocation.getLongitude()));
        setAltitude(androidLocation.getAltitude());
        setAccuracy(androidLocation.getAccuracy());
        // Vertical accuracy exists only from Android O (API 26), so on older devices, or when the
        // fix lacks it, altitude accuracy is not set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && androidLocation.hasVerticalAccuracy()) {
            setAltitudeAccuracy(androidLocation.getVerticalAccuracyMeters());
        }
        setGpsSpeed(
                (androidLocation.hasSpeed()) ? androidLocation.getSpeed() : -1
        );

        setGpsBearing(
                (androidLocation.hasBearing()) ? androidLocation.getBearing() : -1
        );
        setProvider(androidLocation.getProvider());
    }

    private void setInitialBearing(double heading) {
        this.initialBearing = heading;
    }

   private void setSpeed(double speed) {
       this.speed = speed;
   }

   /**
    * Resets all calculated values to their defaults (-1, acceleration -1000).
    */
    public void reset() {
        // The long literals widen to double, giving the same sentinels the constructors set.
        setTimeDelta(-1L);
        setDistance(-1L);
        setSpeed(-1L);
        setAcceleration(-1000L);
        setInitialBearing(-1L);
    }

    public String getDebugTag() {
        return debugTag;
    }

    private void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    private void setDistance(double distance) {
        this.distance = distance;
    }

    public void setGpsSpeed(float speed) {
        this.gpsSpeed = speed;
    }

    /**
     * True only when latitude, longitude and accuracy match exactly and this fix's time is
     * strictly less than the other's; equal times give false.
     */
    public boolean isEarlierAtSamePoint(FilteredLocation other) {
        if (this.getPoint().getLatitude() != other.getPoint().getLatitude()) {
            return false;
        }
        if (this.getPoint().getLongitude() != other.getPoint().getLongitude()) {
            return false;
        }
        if (this.getAccuracy() != other.getAccuracy()) {
            return false;
        }

        return ((this.getTime() != other.getTime()) && this.getTime() < other.getTime());

    }

    /**
     * Also passes the value to the inherited setBearing, so -1 is stored there too when no bearing
     * is reported.
     */
    public void setGpsBearing(float bearing) {
        this.gpsBearing = bearing;
        setBearing(bearing);
    }

    public void setTime(long time) {
        this.time = time;
    }

    private void setTimeDelta(long timeDelta) {
        this.timeDelta = timeDelta;
    }

    /**
     * Takes the earlier fix; reset runs first so the zero-interval short cut leaves sentinels
     * rather than values from an earlier call.
     */
    public void updateFrom(FilteredLocation prevLocation) {
        reset();

        /***
         * the difference in milliseconds
         */
        long timeDeltaInMillis;
        timeDeltaInMillis = this.getTime() - prevLocation.getTime();
        setTimeDelta(timeDeltaInMillis);

        // short-cut, if two locations are at the same time, nothing more
        // can be derived from them
        if (timeDeltaInMillis == 0) {
            // A zero interval would make speed divide by zero, so only the time delta of 0 is
            // kept.
            return ;
        }

        double age; // secs
        double dist, speed, acceleration;

        // Example: times 10000 and 12000 ms and 20 m apart give an age of 2 s and a speed of 10
        // m/s; if the earlier speed was 6 m/s, acceleration is (10 - 6) / 2 = 2 m/s².
        age = ((double)timeDeltaInMillis)/1000f;
        dist = this.distanceTo(prevLocation);
        // A negative interval is not rejected here; it yields a negative speed, which is stored as
        // is.
        speed = dist/age;

        // The earlier fix's speed is -1 when it was reset or never derived, so acceleration then
        // falls back to its -1000 sentinel.
        if (prevLocation.getSpeed() != -1)
            acceleration = (speed - prevLocation.getSpeed()) / age;
        else {
            acceleration = -1000;
        }

        double MIN_DIST_FOR_BEARING = 0.3; // m
        int MIN_SPEED_FOR_BEARING = 1; // m/s
        double bearing = -1;

        // A bearing is derived only when the move exceeds 0.3 m and 1 m/s; otherwise it stays -1,
        // which the bounce filter accepts in its heading check.
        if (dist > MIN_DIST_FOR_BEARING && speed > MIN_SPEED_FOR_BEARING) {
            bearing = this.bearingTo(prevLocation);
        }

        setDistance(dist);
        setSpeed(speed);
        setAcceleration(acceleration);
        setInitialBearing(bearing);
    }

    public void setAccuracyStatus(AccuracyStatus accuracyStatus) {
        this.accuracyStatus = accuracyStatus;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setDebugTag(String debugTag) {
        this.debugTag = debugTag;
    }

    public double getAcceleration() {
        return acceleration;
    }

    /**
     * Compares the inherited state, then time, GPS values, derived metrics and status; provider
     * and debug tag take no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilteredLocation)) return false;
        if (!super.equals(o)) return false;

        final FilteredLocation that = (FilteredLocation) o;

        if (time != that.time) return false;
        if (Float.compare(that.gpsSpeed, gpsSpeed) != 0) return false;
        if (Float.compare(that.gpsBearing, gpsBearing) != 0) return false;
        if (timeDelta != that.timeDelta) return false;
        if (Double.compare(that.distance, distance) != 0) return false;
        if (Double.compare(that.speed, speed) != 0) return false;
        if (Double.compare(that.acceleration, acceleration) != 0) return false;
        if (Double.compare(that.initialBearing, initialBearing) != 0) return false;
        return accuracyStatus == that.accuracyStatus;
    }

    public double getInitialBearing() {
       return initialBearing;
    }

    public double getDistance() {
       return distance;
    }

    public double getSpeed() {
       return speed;
    }

    public long getTimeDelta() {
       return timeDelta;
    }

    public float getGpsSpeed() {
       return gpsSpeed;
    }

    public long getTime() {
        return time;
    }
}
