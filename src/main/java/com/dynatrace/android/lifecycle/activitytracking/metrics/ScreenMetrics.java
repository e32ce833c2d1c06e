/*
 * Immutable width and height in pixels, filled by AndroidMetrics from DisplayMetrics.widthPixels
 * and heightPixels each time updateCommonMetrics runs.
 */
package com.dynatrace.android.lifecycle.activitytracking.metrics;

/**
 * The size of the device's screen in pixels.
 */
public final class ScreenMetrics {

    private final int screenWidth;
    private final int screenHeight;

    public ScreenMetrics(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
