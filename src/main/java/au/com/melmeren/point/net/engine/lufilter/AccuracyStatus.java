/*
 * Four public constants; Unknown is listed first, so its ordinal is 0.
 */
package au.com.melmeren.point.net.engine.lufilter;

/**
 * How far a location fix can be trusted, as decided by the bounce filter.
 */
public enum AccuracyStatus {
    Unknown,
    LowAccuracy,
    HighAccuracyReliable,
    HighAccuracyBounce
}
