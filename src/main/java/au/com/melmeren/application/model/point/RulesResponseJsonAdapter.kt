/*
 * Converts RulesResponse to and from a JSON object holding a rule set and a version, delegating
 * each value to an adapter obtained from the supplied Moshi. Both fields are required: fromJson
 * throws when either is absent or null and skips unknown names, while toJson writes both in
 * options order.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.ruleEngine.model.rule.RuleSet
import au.com.melmeren.util.Version

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RulesResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RulesResponse>() {
  /**
   * selectName returns index 0 for rulesSet and 1 for version, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rulesSet", "version")

  private val ruleSetAdapter: JsonAdapter<RuleSet> = moshi.adapter(RuleSet::class.java, emptySet(),
      "rulesSet")

  private val versionAdapter: JsonAdapter<Version> = moshi.adapter(Version::class.java, emptySet(),
      "version")

  override fun fromJson(reader: JsonReader): RulesResponse {
    var rulesSet: RuleSet? = null
    var version: Version? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null is rejected here; an absent field is caught after the loop by
        // missingProperty.
        0 -> rulesSet = ruleSetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rulesSet",
            "rulesSet", reader)
        1 -> version = versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
      }
    }
    reader.endObject()
    return RulesResponse(
        rulesSet = rulesSet ?: throw Util.missingProperty("rulesSet", "rulesSet", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RulesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rulesSet")
    ruleSetAdapter.toJson(writer, value_.rulesSet)
    writer.name("version")
    versionAdapter.toJson(writer, value_.version)
    writer.endObject()
  }

  /**
   * The capacity 35 is the exact length of "GeneratedJsonAdapter(RulesResponse)".
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("RulesResponse").append(')') }
}
