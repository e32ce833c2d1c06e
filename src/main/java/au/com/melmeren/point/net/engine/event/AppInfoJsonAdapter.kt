/*
 * Converts AppInfo to and from a JSON object with seven keys using Moshi. fromJson reads the keys
 * in any order into local variables and throws on an explicit null for any of the five required
 * keys. It builds the object only after the JSON object ends. A bit mask records whether
 * sdkVersion was present, which chooses between the primary constructor and a default-argument
 * constructor found by reflection and cached in constructorRef across calls. toJson writes all
 * seven keys in a fixed order.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class AppInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AppInfo>() {
    /**
     * Holds the reflective constructor, looked up on the first fromJson call that lacks sdkVersion
     * and reused afterwards; volatile so other threads see the stored reference. Concurrent first
     * calls may each look it up and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<AppInfo>? = null

    /**
     * selectName returns each key's index in this list, and the when branches in fromJson are
     * numbered to match, so reordering these keys means reordering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "customerApplicationId", "appBuildVersion", "customEventMetaData", "minSdkVersion",
            "compileSdkVersion", "targetSdkVersion", "sdkVersion")

    /**
     * Shared by the keys that must not be null; fromJson throws whenever it yields null for one of
     * them.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "customerApplicationId")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
                    String::class.java), emptySet(), "customEventMetaData")

    /**
     * Used for minSdkVersion and compileSdkVersion, whose null results are kept as they are.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "minSdkVersion")

    /**
     * Capacity 29 is the exact length: 21 for "GeneratedJsonAdapter(", 7 for "AppInfo" and 1 for
     * ")".
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("AppInfo").append(')') }

    override fun fromJson(reader: JsonReader): AppInfo {
        var customerApplicationId: String? = null
        var appBuildVersion: String? = null
        var customEventMetaData: Map<String, String>? = null
        var minSdkVersion: String? = null
        var compileSdkVersion: String? = null
        var targetSdkVersion: String? = null
        var sdkVersion: String? = null
        // Starts with every bit set; bit 6 (0x40), standing for the seventh parameter sdkVersion,
        // is cleared only when that key is read. A bit still set tells the default-argument
        // constructor to use the declared default for that parameter.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the key is not in options.
            when (reader.selectName(options)) {
                0 -> {
                    customerApplicationId = stringAdapter.fromJson(reader)
                    // A key present with a JSON null fails here with unexpectedNull, while an
                    // absent key is caught later by missingProperty.
                    if (customerApplicationId == null) {
                        throw Util.unexpectedNull("customerApplicationId",
                                "customerApplicationId", reader)
                    }
                }
                1 -> {
                    appBuildVersion = stringAdapter.fromJson(reader)
                    if (appBuildVersion == null) {
                        throw Util.unexpectedNull("appBuildVersion", "appBuildVersion", reader)
                    }
                }
                2 -> {
                    customEventMetaData = mapOfStringStringAdapter.fromJson(reader)
                    if (customEventMetaData == null) {
                        throw Util.unexpectedNull("customEventMetaData", "customEventMetaData",
                                reader)
                    }
                }
                // Null is accepted for these two keys and passed through unchanged.
                3 -> minSdkVersion = nullableStringAdapter.fromJson(reader)
                4 -> compileSdkVersion = nullableStringAdapter.fromJson(reader)
                5 -> {
                    targetSdkVersion = stringAdapter.fromJson(reader)
                    if (targetSdkVersion == null) {
                        throw Util.unexpectedNull("targetSdkVersion", "targetSdkVersion", reader)
                    }
                }
                6 -> {
                    sdkVersion = stringAdapter.fromJson(reader)
                    if (sdkVersion == null) {
                        throw Util.unexpectedNull("sdkVersion", "sdkVersion", reader)
                    }
                    // Marks sdkVersion as supplied so its default is not applied.
                    mask = mask and 0x40.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: if sdkVersion was read, -1 and 0x40.inv() gives 0xFFFFFFBF, which matches here.
        // If it was absent, mask stays -1 and the reflective path runs.
        if (mask == 0x40.inv()) {
            // Every parameter is supplied, so the primary constructor is called directly. The cast
            // of sdkVersion holds because the mask shows it was read and checked non-null.
            return AppInfo(
                customerApplicationId = customerApplicationId
                        ?: throw Util.missingProperty("customerApplicationId",
                                "customerApplicationId", reader),
                appBuildVersion = appBuildVersion
                        ?: throw Util.missingProperty("appBuildVersion", "appBuildVersion", reader),
                customEventMetaData = customEventMetaData
                        ?: throw Util.missingProperty("customEventMetaData", "customEventMetaData",
                                reader),
                minSdkVersion = minSdkVersion,
                compileSdkVersion = compileSdkVersion,
                targetSdkVersion = targetSdkVersion
                        ?: throw Util.missingProperty("targetSdkVersion", "targetSdkVersion",
                                reader),
                sdkVersion = sdkVersion as String
            )
        } else {
            // The synthetic constructor takes the seven values, an int mask and a marker. The
            // lookup runs only while constructorRef is still null.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AppInfo> =
                this.constructorRef ?:
                    AppInfo::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, Map::class.java, String::class.java,
                            String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // sdkVersion arrives here as null with its mask bit set, so AppInfo's declared default
            // is used instead; the trailing null fills the marker slot.
            return localConstructor.newInstance(
                customerApplicationId
                        ?: throw Util.missingProperty("customerApplicationId",
                                "customerApplicationId", reader),
                appBuildVersion
                        ?: throw Util.missingProperty("appBuildVersion", "appBuildVersion", reader),
                customEventMetaData
                        ?: throw Util.missingProperty("customEventMetaData", "customEventMetaData",
                                reader),
                minSdkVersion,
                compileSdkVersion,
                targetSdkVersion
                        ?: throw Util.missingProperty("targetSdkVersion", "targetSdkVersion",
                                reader),
                sdkVersion,
                mask,
                /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AppInfo?) {
        // A null value is refused; callers must wrap this adapter with nullSafe to write one.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // Keys are always written in this fixed order, whatever order they were read in.
        writer.beginObject()
        writer.name("customerApplicationId")
        stringAdapter.toJson(writer, value_.customerApplicationId)
        writer.name("appBuildVersion")
        stringAdapter.toJson(writer, value_.appBuildVersion)
        writer.name("customEventMetaData")
        mapOfStringStringAdapter.toJson(writer, value_.customEventMetaData)
        writer.name("minSdkVersion")
        nullableStringAdapter.toJson(writer, value_.minSdkVersion)
        writer.name("compileSdkVersion")
        nullableStringAdapter.toJson(writer, value_.compileSdkVersion)
        writer.name("targetSdkVersion")
        stringAdapter.toJson(writer, value_.targetSdkVersion)
        writer.name("sdkVersion")
        stringAdapter.toJson(writer, value_.sdkVersion)
        writer.endObject()
    }
}
