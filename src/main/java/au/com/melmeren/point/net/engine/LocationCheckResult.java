/*
 * Enumerates the four outcomes a location check can report.
 */
package au.com.melmeren.point.net.engine;

public enum LocationCheckResult {
  TEMPO_TRACKING_EXPIRED, INACCURATE_LOCATION, LOCATION_WITHIN_INTERVAL, VALID_LOCATION
}
