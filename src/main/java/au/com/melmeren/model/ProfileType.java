/*
 * Maps the JSON profile type strings to enum constants through Moshi's Json name annotations.
 */
package au.com.melmeren.model;

import com.squareup.moshi.Json;

public enum ProfileType {
    @Json(name = "Automotive")
    AUTOMOTIVE,
    @Json(name = "Retail")
    RETAIL,
    @Json(name = "Default")
    DEFAULT
}
