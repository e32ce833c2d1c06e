package au.com.melmeren.point.net.engine.lufilter;

/**
 * Removes locations that bounce from other locations
 */
public class BounceLocationFilter implements au.com.melmeren.point.net.engine.lufilter.LocationFilter {
   /**
    * 41.66 m/s is about 150 km/h. The time limit is in seconds and is scaled to milliseconds when
    * checked.
    */
   private double c_MAXSPEED = 41.66; //m/s
   private double c_MAXACCELERATION = 10; //m/s/s
   private double c_MAXBEARINGCHANGE = 90; //degrees
   private double c_MAXACCURACY = 30; //m
   private double c_MAXTIMEDELTA = 15; //s
   private double c_MAXDISTANCE = 77; //m

   // most recent location within the accuracy limit
   private FilteredLocation previous;

   /**
    * Returns the smallest difference between two angles (in degrees).
    */
   private double angleDifference(double angA, double angB) {
      double posDif = (angB - angA);
      double negDif = (angA - angB);

      // Takes the absolute difference, then folds it past 180: 350 vs 10 gives 340, reported as
      // 20.
      double result= Math.max(posDif, negDif);
      if (result > 180) result = 360-result;
      return result;
   }

   @Override
   public boolean accept(FilteredLocation location) {
      applyFilter(location);
      // Everything except a high-accuracy bounce passes, including low-accuracy locations.
      return location.getAccuracyStatus() != AccuracyStatus.HighAccuracyBounce;
   }

   /**
    * Updates the metrics of the current location from the previous one and checks them against
    * the limits. The debug tag of the current location marks each failed check.
    */
   private boolean isPlausible(FilteredLocation curLocation, FilteredLocation prevLocation) {

      // time is in msec
      curLocation.updateFrom(prevLocation);
      double curHeading = curLocation.getInitialBearing();
      double prevHeading = prevLocation.getInitialBearing();
      double headingChange = angleDifference(curHeading, prevHeading);

      double speed = curLocation.getSpeed();
      double acc = curLocation.getAcceleration();

      double distance = curLocation.getDistance();
      double age = curLocation.getTimeDelta();

      // Sentinel values mean the metric was not derived, and they pass. A zero or negative time
      // delta fails.
      boolean timeOK = (age == -1) || (age > 0 && age <= (c_MAXTIMEDELTA * 1000));
      boolean distanceOK = (distance == -1) || (distance <= c_MAXDISTANCE);
      boolean speedOK = (speed == -1) || (speed <= c_MAXSPEED);
      boolean accOK = (acc == -1000) || Math.abs(acc) <= c_MAXACCELERATION;

      // If either bearing is missing (-1), the heading check is skipped.
      boolean headingOK = (prevHeading == -1) || (curHeading == -1) || (headingChange <= c_MAXBEARINGCHANGE);

      // last five digits of the previous location's time
      long timeMillis = prevLocation.getTime();
      // Keeps the time modulo 100000; for example, 1234567890 becomes 67890.
      long timeLastFiveDigits = timeMillis - timeMillis / 100000 * 100000;

      // Tag looks like 67890>__S__: one letter per failed check, and an underscore for each passed
      // one.
      curLocation.setDebugTag(String.format("%05d",timeLastFiveDigits) +">"+ (timeOK ? "_" : "T")+ (distanceOK ? "_" : "D") + (speedOK ? "_" : "S") +(accOK ? "_" : "A") + (headingOK ? "_" : "B"));
      return timeOK && distanceOK && speedOK && accOK && headingOK;
   }

   private void applyFilter(FilteredLocation location) {
      boolean plausible;
      if ((location.getAccuracy() <= c_MAXACCURACY)) {
         if (previous != null) {
            plausible = isPlausible(location, this.previous);
            if (plausible) {
               location.setAccuracyStatus(AccuracyStatus.HighAccuracyReliable);
               // Accepted after a predecessor that was not reliable, so metrics derived from it
               // are discarded.
               if (this.previous.getAccuracyStatus() != AccuracyStatus.HighAccuracyReliable) {
                  location.reset();
               }
            } else {
               location.setAccuracyStatus(AccuracyStatus.HighAccuracyBounce);
               location.reset();
            }
         } else {
            // With no earlier accurate fix there is nothing to compare against, so the first
            // accurate one counts as a bounce.
            location.setAccuracyStatus(AccuracyStatus.HighAccuracyBounce);
            location.setDebugTag("noLAL");
            location.reset();
         }
         // Every accurate location becomes the reference, bounces included; low-accuracy ones
         // never do.
         previous = location;
      } else {
         //reject low-accuracy locations outright
         location.setAccuracyStatus(AccuracyStatus.LowAccuracy);
         location.reset();
      }
   }
}
