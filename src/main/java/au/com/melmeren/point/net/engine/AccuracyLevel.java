/*
 * The constants are declared from least to most accurate.
 */
package au.com.melmeren.point.net.engine;

/**
 * Location accuracy that is requested or advised; NONE means no updates are requested.
 */
public enum AccuracyLevel {
    NONE, LOW, HIGH
}
