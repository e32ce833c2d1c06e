package au.com.melmeren.point.net.engine;

/**
 * Told by MotionDetector when the smoothed change in acceleration passes its threshold.
 */
interface SpeedChangeListener {
    void onMotionDetected2(double aM);
}
