/*
 * Converts DeviceCredentials to and from a JSON object holding two required strings, apiKey and
 * platformName. One shared String adapter reads and writes both fields. Reading collects each
 * field into a nullable local while walking the object, then builds the result only after
 * endObject, so a missing key fails at the end rather than where it would have appeared. Writing
 * always emits apiKey first, then platformName.
 */
package au.com.melmeren.application.model.credentials

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DeviceCredentialsJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceCredentials>() {
  /**
   * The order of these names fixes what selectName returns: 0 for apiKey, 1 for platformName, and
   * -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("apiKey", "platformName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "apiKey")

  override fun fromJson(reader: JsonReader): DeviceCredentials {
    var apiKey: String? = null
    var platformName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with an explicit JSON null fails here straight away. An absent key is only
        // reported by missingProperty below.
        0 -> apiKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKey", "apiKey",
            reader)
        1 -> platformName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platformName", "platformName", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unknown name and its value must be consumed, or the next hasNext/selectName
          // call would land on the leftover value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that appears twice simply overwrites the local, so {"apiKey":"a","apiKey":"b"} yields
    // apiKey "b".
    return DeviceCredentials(
        apiKey = apiKey ?: throw Util.missingProperty("apiKey", "apiKey", reader),
        platformName = platformName ?: throw Util.missingProperty("platformName", "platformName",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DeviceCredentials?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apiKey")
    stringAdapter.toJson(writer, value_.apiKey)
    writer.name("platformName")
    stringAdapter.toJson(writer, value_.platformName)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("DeviceCredentials").append(')')
    }
}
