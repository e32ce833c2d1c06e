/*
 * Reads and writes NotificationZoneInfo as a JSON object with id, name and customData, using Moshi
 * adapters for UUID, String and a String-to-String map that are created once per adapter instance.
 * All three properties are required and none has a default, so fromJson calls the constructor
 * directly with no mask or reflection. toJson writes the properties in the same order as the
 * options list.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.UUID

internal class NotificationZoneInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationZoneInfo>() {
    /**
     * selectName returns 0, 1 or 2 for id, name and customData, which must match the when branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "customData")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
                    String::class.java), emptySet(), "customData")

    /**
     * A property given as JSON null fails at once with unexpectedNull. One that is absent from the
     * object fails after the loop with missingProperty. Duplicate names keep the last value read.
     */
    override fun fromJson(reader: JsonReader): NotificationZoneInfo {
        var id: UUID? = null
        var name: String? = null
        var customData: Map<String, String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                2 -> customData = mapOfStringStringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("customData", "customData", reader)
                -1 -> {
                    // Unknown names and their values are skipped, so extra fields are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NotificationZoneInfo(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                customData = customData ?: throw Util.missingProperty("customData", "customData",
                        reader)
        )
    }

    /**
     * A null value throws instead of writing JSON null. Every property is non-null, so each call
     * below writes a value.
     */
    override fun toJson(writer: JsonWriter, value_: NotificationZoneInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("customData")
        mapOfStringStringAdapter.toJson(writer, value_.customData)
        writer.endObject()
    }

    /**
     * Capacity 42 is the exact length: 21 characters for "GeneratedJsonAdapter(", 20 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("NotificationZoneInfo").append(')')
    }
}
