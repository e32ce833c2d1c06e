/*
 * Lists location permission levels; Moshi maps each constant to the lowercase JSON string in its
 * annotation.
 */
package au.com.melmeren.point.net.engine;

import com.squareup.moshi.Json;

public enum LocationPermission {

    @Json(name = "always") ALWAYS,
    @Json(name = "while_using") WHILE_USING,
    @Json(name = "denied") DENIED,
    @Json(name = "restricted") RESTRICTED

}
