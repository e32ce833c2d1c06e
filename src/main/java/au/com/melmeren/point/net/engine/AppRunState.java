package au.com.melmeren.point.net.engine;

import com.squareup.moshi.Json;

/**
 * Whether the app is running in the background, in the foreground or as a foreground service.
 */
public enum AppRunState {

    @Json(name = "background") BACKGROUND,

    @Json(name = "foreground") FOREGROUND,

    @Json(name = "foreground_service") FOREGROUND_SERVICE
}
