package au.com.melmeren.point.net.engine;

import com.squareup.moshi.Json;

/** Authorization statuses as they appear in JSON. */
public enum AuthorizationStatus {
    @Json(name = "authorized") AUTHORIZED,
    @Json(name = "denied") DENIED;
}
