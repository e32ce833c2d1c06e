/*
 * A Java interface with a single method, so Kotlin and Java callers can pass a lambda.
 */
package au.com.melmeren.point.net.engine;

import androidx.annotation.Nullable;

/**
 * Answers a start or stop of geo-triggering: a null error means it succeeded.
 */
public interface GeoTriggeringStatusListener {
    void onGeoTriggeringResult(@Nullable BDError error);
}
