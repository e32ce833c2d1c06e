/*
 * Converts BearingFilter to and from JSON objects with Moshi. fromJson reads the object in one
 * pass and stores each known field. For each of the four constructor parameters it finds, it
 * clears one bit in a mask. It then builds the filter through the primary constructor, or, when
 * some parameters were absent, through Kotlin's default-argument constructor, which it looks up by
 * reflection and caches. The two fields that are not constructor parameters are assigned to the
 * built object afterwards.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class BearingFilterJsonAdapter(moshi: Moshi) : JsonAdapter<BearingFilter>() {

  /**
   * The order of these names sets the indices that selectName returns and that the branches in
   * fromJson match on, so reordering this list sends values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fromAngle",
      "toAngle",
      "filterType",
      "criterionProviderKey",
      "cachedCriterionProviderKeys",
      "lastEvaluation")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "fromAngle")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "filterType")

  private val setOfStringAdapter: JsonAdapter<Set<String>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(),
      "cachedCriterionProviderKeys")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "lastEvaluation")

  /**
   * The reflective lookup is cached here after the first use. Concurrent first calls may each do
   * the lookup, and every one of them gets the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<BearingFilter>? = null

  override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("BearingFilter").append(')') }

  override fun fromJson(reader: JsonReader): BearingFilter {
    var fromAngle: Double? = 0.0
    var toAngle: Double? = 0.0
    var filterType: String? = null
    var criterionProviderKey: String? = null
    var cachedCriterionProviderKeys: Set<String>? = null
    var lastEvaluation: Boolean? = null
    // The mask starts with every bit set. Bits 0 to 3 stand for fromAngle, toAngle, filterType and
    // criterionProviderKey, and any bit still set at the end tells the default-argument
    // constructor to use that parameter's declared default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for any known field throws through Util.unexpectedNull instead of falling
          // back to a default.
          fromAngle = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fromAngle",
              "fromAngle", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          toAngle = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("toAngle", "toAngle",
              reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          filterType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterType",
              "filterType", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          criterionProviderKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("criterionProviderKey",
              "criterionProviderKey", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          cachedCriterionProviderKeys =
              setOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cachedCriterionProviderKeys",
                  "cachedCriterionProviderKeys", reader)
        }
        5 -> {
          lastEvaluation = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastEvaluation",
              "lastEvaluation", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All constructor parameters were present, so the primary constructor can be used directly.
    val result = if (mask == 0xfffffff0.toInt()) {
      BearingFilter(
          fromAngle = fromAngle!!,
          toAngle = toAngle!!,
          filterType = filterType as String,
          criterionProviderKey = criterionProviderKey as String
      )
    } else {
      // Example: an object holding only fromAngle and filterType clears bits 0 and 2, which leaves
      // mask 0xfffffffa. toAngle and criterionProviderKey therefore take BearingFilter's defaults,
      // and the trailing null fills the marker parameter.
      val localConstructor: Constructor<BearingFilter> = this.constructorRef
          ?: BearingFilter::class.java.getDeclaredConstructor(Double::class.java,
              Double::class.java,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(fromAngle, toAngle, filterType, criterionProviderKey, mask,
          null)
    }
    // These two fields are not constructor parameters, so they are set after construction. When a
    // field is absent from the JSON, the object keeps the value it was built with.
    result.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?:
        result.cachedCriterionProviderKeys
    result.lastEvaluation = lastEvaluation ?: result.lastEvaluation
    return result
  }

  override fun toJson(writer: JsonWriter, value_: BearingFilter?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fromAngle")
    doubleAdapter.toJson(writer, value_.fromAngle)
    writer.name("toAngle")
    doubleAdapter.toJson(writer, value_.toAngle)
    writer.name("filterType")
    stringAdapter.toJson(writer, value_.filterType)
    writer.name("criterionProviderKey")
    stringAdapter.toJson(writer, value_.criterionProviderKey)
    writer.name("cachedCriterionProviderKeys")
    // Both post-construction fields are always written, so reading this output back with fromJson
    // restores them.
    setOfStringAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
    writer.name("lastEvaluation")
    booleanAdapter.toJson(writer, value_.lastEvaluation)
    writer.endObject()
  }
}
