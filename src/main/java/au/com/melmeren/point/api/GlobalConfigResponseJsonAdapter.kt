/*
 * Converts GlobalConfigResponse to and from JSON using Moshi's streaming reader and writer.
 * Reading walks the object once, matching each name against a prebuilt options table and reading
 * the value with one shared String adapter. Writing emits the three fields in a fixed order. Both
 * directions reject nulls: a JSON null for a known key, a missing key, or a null object all throw.
 */
package au.com.melmeren.point.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class GlobalConfigResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GlobalConfigResponse>() {

  /**
   * selectName returns the matched name's index here (0 to 2), or -1 for an unknown name, so this
   * order must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pointApiUrl", "notificationUrl",
      "sdkConfigUrl")

  /**
   * One String adapter serves all three fields; the field name passed here is used only in its
   * error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "pointApiUrl")

  public override fun fromJson(reader: JsonReader): GlobalConfigResponse {
    var pointApiUrl: String? = null
    var notificationUrl: String? = null
    var sdkConfigUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a known key throws JsonDataException at once instead of falling through
        // to the missing-property check.
        0 -> pointApiUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pointApiUrl",
            "pointApiUrl", reader)
        1 -> notificationUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notificationUrl", "notificationUrl", reader)
        2 -> sdkConfigUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkConfigUrl", "sdkConfigUrl", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including any nested object or array, so extra
          // keys in the body are tolerated.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys may arrive in any order, and a repeated key keeps its last value. Any key still absent
    // here throws; for example, a body without sdkConfigUrl fails on that property.
    return GlobalConfigResponse(
        pointApiUrl = pointApiUrl ?: throw Util.missingProperty("pointApiUrl", "pointApiUrl",
            reader),
        notificationUrl = notificationUrl ?: throw Util.missingProperty("notificationUrl",
            "notificationUrl", reader),
        sdkConfigUrl = sdkConfigUrl ?: throw Util.missingProperty("sdkConfigUrl", "sdkConfigUrl",
            reader)
    )
  }

  /**
   * A null value throws instead of writing JSON null; the adapter must be wrapped with nullSafe to
   * handle nullable values.
   */
  public override fun toJson(writer: JsonWriter, value_: GlobalConfigResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pointApiUrl")
    stringAdapter.toJson(writer, value_.pointApiUrl)
    writer.name("notificationUrl")
    stringAdapter.toJson(writer, value_.notificationUrl)
    writer.name("sdkConfigUrl")
    stringAdapter.toJson(writer, value_.sdkConfigUrl)
    writer.endObject()
  }

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("GlobalConfigResponse").append(')') }
}
