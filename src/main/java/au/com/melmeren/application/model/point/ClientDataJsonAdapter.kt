/*
 * Converts a ClientData to and from a JSON object with seven keys, using String, nullable String
 * and Float adapters from the supplied Moshi instance. fromJson collects the keys in any order
 * into nullable locals and then calls the constructor directly. No bitmask or reflection is needed
 * because no constructor parameter has a default. toJson writes the seven keys back in the same
 * order, and the adapter keeps no mutable state.
 */
package au.com.melmeren.application.model.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClientDataJsonAdapter(moshi: Moshi) : JsonAdapter<ClientData>() {
    /**
     * The position of each key is the index that selectName returns, and the when branches in
     * fromJson match it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "installationRef",
            "locationMethod",
            "batteryStatus",
            "backLightStatus",
            "deviceType",
            "osVersion",
            "speed"
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "installationRef"
    )

    /**
     * Kept separate from stringAdapter because backLightStatus is the only property that accepts a
     * JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "backLightStatus"
    )

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(
        Float::class.java,
        emptySet(), "speed"
    )

    override fun fromJson(reader: JsonReader): ClientData {
        var installationRef: String? = null
        var locationMethod: String? = null
        var batteryStatus: String? = null
        var backLightStatus: String? = null
        var deviceType: String? = null
        var osVersion: String? = null
        var speed: Float? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> installationRef = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "installationRef",
                        "installationRef", reader
                    )
                1 -> locationMethod = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "locationMethod", "locationMethod",
                        reader
                    )
                2 -> batteryStatus = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "batteryStatus", "batteryStatus",
                        reader
                    )
                // No null check here: an explicit null and an absent key both leave
                // backLightStatus null, which the constructor accepts.
                3 -> backLightStatus = nullableStringAdapter.fromJson(reader)
                4 -> deviceType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deviceType", "deviceType", reader)
                5 -> osVersion = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("osVersion", "osVersion", reader)
                // The result is a boxed Float, so speed stays null only when the key is absent; an
                // explicit null throws.
                6 -> speed = floatAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("speed", "speed", reader)
                -1 -> {
                    // Unknown keys are skipped, name first and then value, so extra fields do not
                    // make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each required property that never appeared throws a missing-property error naming it.
        // The checks run in parameter order, so when several keys are absent, the first one listed
        // is reported.
        return ClientData(
            installationRef = installationRef
                ?: throw Util.missingProperty(
                    "installationRef", "installationRef",
                    reader
                ),
            locationMethod = locationMethod
                ?: throw Util.missingProperty(
                    "locationMethod", "locationMethod",
                    reader
                ),
            batteryStatus = batteryStatus
                ?: throw Util.missingProperty(
                    "batteryStatus", "batteryStatus",
                    reader
                ),
            backLightStatus = backLightStatus,
            deviceType = deviceType
                ?: throw Util.missingProperty("deviceType", "deviceType", reader),
            osVersion = osVersion
                ?: throw Util.missingProperty("osVersion", "osVersion", reader),
            speed = speed ?: throw Util.missingProperty("speed", "speed", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ClientData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("installationRef")
        stringAdapter.toJson(writer, value_.installationRef)
        writer.name("locationMethod")
        stringAdapter.toJson(writer, value_.locationMethod)
        writer.name("batteryStatus")
        stringAdapter.toJson(writer, value_.batteryStatus)
        writer.name("backLightStatus")
        // Whether a null backLightStatus is written as null or left out depends on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.backLightStatus)
        writer.name("deviceType")
        stringAdapter.toJson(writer, value_.deviceType)
        writer.name("osVersion")
        stringAdapter.toJson(writer, value_.osVersion)
        writer.name("speed")
        floatAdapter.toJson(writer, value_.speed)
        writer.endObject()
    }

    override fun toString(): String {
        // 32 is the exact length of GeneratedJsonAdapter(ClientData): 21 + 10 + 1 characters.
        return buildString(32) {
            append("GeneratedJsonAdapter(").append("ClientData").append(')')
        }
    }
}
