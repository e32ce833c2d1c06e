/*
 * Converts AppState to and from a JSON object with six named fields, handing each field to an
 * adapter that the given Moshi instance supplies at construction. fromJson matches each name to
 * its index in the options table, so the table order must match the numbered branches, and names
 * not in the table are skipped. Every field except lastRuleUpdate must be present and non-null,
 * otherwise Moshi's Util helpers raise an error naming the field. toJson writes the fields in the
 * same fixed order and rejects a null AppState.
 */
package au.com.melmeren.point.net.engine

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant

class AppStateJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AppState>() {
    /**
     * selectName returns a name's position in this list, so "batteryLevel" yields 2 and is handled
     * by branch 2; reordering these names requires renumbering the branches.
     */
    private val options: JsonReader.Options = 
        JsonReader.Options.of("locationPermission",
        "notificationPermission", "batteryLevel", "lastRuleUpdate",
        "viewState", "foregroundServiceEnabled")

    /**
     * The third argument is the field name Moshi uses in error messages from this adapter.
     */
    private val locationPermissionAdapter: JsonAdapter<LocationPermission> = moshi.adapter(
        LocationPermission::class.java, emptySet(), "locationPermission")

    private val notificationPermissionAdapter:
            JsonAdapter<AuthorizationStatus> = moshi.adapter(AuthorizationStatus::class.java,
        emptySet(), "notificationPermission")

    private val batteryLevelAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "batteryLevel")

    /**
     * Declared nullable because lastRuleUpdate is the one optional field, so no null check follows
     * its read.
     */
    private val lastRuleUpdateAdapter: JsonAdapter<Instant?> = moshi.adapter(Instant::class.java,
        emptySet(), "lastRuleUpdate")

    private val viewStateAdapter: JsonAdapter<AppRunState> = moshi.adapter(AppRunState::class.java,
        emptySet(), "viewState")

    private val foregroundServiceEnabledAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "foregroundServiceEnabled")

    override fun fromJson(reader: JsonReader): AppState {
        // Each field starts as null so that, after the loop, a missing property can be told apart
        // from a read one; if a name repeats, the last value read wins.
        var locationPermission: LocationPermission? = null
        var notificationPermission: AuthorizationStatus? = null
        var batteryLevel: Int? = null
        var lastRuleUpdate: Instant? = null
        var viewState: AppRunState? = null
        var foregroundServiceEnabled: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Yields -1 for any name not in options, which falls to the skip branch.
            when (reader.selectName(options)) {
                0 -> {
                    locationPermission = locationPermissionAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("locationPermission", "locationPermission", reader)
                }
                1 -> {
                    notificationPermission = notificationPermissionAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("notificationPermission",
                        "notificationPermission", reader)
                }
                2 -> {
                    batteryLevel = batteryLevelAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("batteryLevel", "batteryLevel", reader)
                }
                // An explicit JSON null here is accepted and leaves lastRuleUpdate null, the same
                // result as leaving the field out.
                3 -> lastRuleUpdate = lastRuleUpdateAdapter.fromJson(reader)
                4 -> {
                    viewState = viewStateAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("viewState", "viewState", reader)
                }
                5 -> {
                    foregroundServiceEnabled = foregroundServiceEnabledAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("foregroundServiceEnabled",
                        "foregroundServiceEnabled", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name moves the reader to the next name, so
                    // the loop stays in step.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked in argument order, so for an object holding only
        // batteryLevel the error names locationPermission first.
        return AppState(
            locationPermission = locationPermission ?: throw Util.missingProperty(
                "locationPermission", "locationPermission", reader),
            notificationPermission = notificationPermission ?: throw
                    Util.missingProperty("notificationPermission",
                "notificationPermission", reader),
            batteryLevel = batteryLevel ?: throw Util.missingProperty("batteryLevel",
                "batteryLevel", reader),
            lastRuleUpdate = lastRuleUpdate,
            viewState = viewState ?: throw Util.missingProperty("viewState", "viewState", reader),
            foregroundServiceEnabled = foregroundServiceEnabled
                ?: throw Util.missingProperty("foregroundServiceEnabled",
                    "foregroundServiceEnabled", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppState?) {
        if (value_ == null) {
            // A null AppState is only writable once the adapter is wrapped with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes the six fields in the same order as the options table, calling the same per-field
        // adapters that fromJson uses.
        writer.beginObject()
        writer.name("locationPermission")
        locationPermissionAdapter.toJson(writer, value_.locationPermission)
        writer.name("notificationPermission")
        notificationPermissionAdapter.toJson(writer, value_.notificationPermission)
        writer.name("batteryLevel")
        batteryLevelAdapter.toJson(writer, value_.batteryLevel)
        writer.name("lastRuleUpdate")
        lastRuleUpdateAdapter.toJson(writer, value_.lastRuleUpdate)
        writer.name("viewState")
        viewStateAdapter.toJson(writer, value_.viewState)
        writer.name("foregroundServiceEnabled")
        foregroundServiceEnabledAdapter.toJson(writer, value_.foregroundServiceEnabled)
        writer.endObject()
    }

    /**
     * The 30 is only the builder's starting capacity; the result is
     * "GeneratedJsonAdapter(AppState)".
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("AppState").append(')')
    }
}
