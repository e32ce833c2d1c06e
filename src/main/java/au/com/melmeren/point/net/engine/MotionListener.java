/*
 * Package-private, so only engine classes implement it; its one callback carries the change value.
 */
package au.com.melmeren.point.net.engine;

/**
 * Told by MotionDetector when the smoothed change in acceleration passes its threshold.
 */
interface MotionListener {
    void onMotionDetected(double accelerationChange);
}
