/*
 * Converts SpeedFilter to and from JSON objects with Moshi. fromJson reads known keys into locals
 * and clears one mask bit for each constructor argument it finds. When all four arrived it calls
 * the plain constructor; otherwise it calls the reflectively found and cached default-argument
 * constructor, so absent arguments take SpeedFilter's defaults. cachedCriterionProviderKeys and
 * lastEvaluation are not constructor arguments; they are assigned after construction, and only
 * when present. toJson writes all six keys.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SpeedFilterJsonAdapter(moshi: Moshi) : JsonAdapter<SpeedFilter>() {
  /**
   * selectName indices follow this order (0 maximumSpeed through 5 lastEvaluation), and the when
   * branches in fromJson depend on them.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("maximumSpeed", "minimumSpeed", "criterionProviderKey", "filterType",
      "cachedCriterionProviderKeys", "lastEvaluation")

  /**
   * Shared by both speed properties, as stringAdapter is shared by criterionProviderKey and
   * filterType.
   */
  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.java, emptySet(), "maximumSpeed")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "criterionProviderKey")

  private val cachedCriterionProviderKeysAdapter: JsonAdapter<Set<String>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(),
          "cachedCriterionProviderKeys")

  private val lastEvaluationAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "lastEvaluation")

  @Volatile
  private var constructorRef: Constructor<SpeedFilter>? = null

  override fun fromJson(reader: JsonReader): SpeedFilter {
    // Start at 0.0 rather than null because they are passed as primitive doubles; while their mask
    // bit stays set, the default constructor ignores the passed value and applies its own default.
    var maximumSpeed: Double = 0.0
    var minimumSpeed: Double = 0.0
    var criterionProviderKey: String? = null
    var filterType: String? = null
    var cachedCriterionProviderKeys: Set<String>? = null
    var lastEvaluation: Boolean? = null
    reader.beginObject()
    // Bits 0 to 3 stand for the four constructor parameters in order; a cleared bit means that
    // value came from JSON.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          maximumSpeed =
              doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maximumSpeed",
                  "maximumSpeed", reader)
          // Clears bit 0 (value 1) for maximumSpeed; the following branches clear bits 1, 2 and 3.
          mask0 = mask0 and (0xfffffffe).toInt()
        }
        1 -> {
          minimumSpeed =
              doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minimumSpeed",
                  "minimumSpeed", reader)
          mask0 = mask0 and (0xfffffffd).toInt()
        }
        2 -> {
          criterionProviderKey =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("criterionProviderKey",
                  "criterionProviderKey", reader)
          mask0 = mask0 and (0xfffffffb).toInt()
        }
        3 -> {
          filterType =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterType",
                  "filterType", reader)
          mask0 = mask0 and (0xfffffff7).toInt()
        }
        4 -> cachedCriterionProviderKeys =
            cachedCriterionProviderKeysAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("cachedCriterionProviderKeys", "cachedCriterionProviderKeys",
                    reader)
        5 -> lastEvaluation =
            lastEvaluationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastEvaluation",
                "lastEvaluation", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result: SpeedFilter
    // All four low bits cleared gives 0xfffffff0, meaning every constructor argument was read, so
    // the string casts cannot meet null; JSON carrying only maximumSpeed leaves 0xfffffffe and
    // takes the other branch.
    if (mask0 == 0xfffffff0.toInt()) {
      // We've got the complete set of parameters.  Just call it.
      result = SpeedFilter(maximumSpeed, minimumSpeed, criterionProviderKey as String,
          filterType as String)
    } else {
      // Defaults are needed, so go through the synthetic default constructor.
      val localConstructor: Constructor<SpeedFilter> = this.constructorRef
          ?: SpeedFilter::class.java.getDeclaredConstructor(
              Double::class.javaPrimitiveType,
              Double::class.javaPrimitiveType,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask and null marker are the default constructor's extra parameters; with mask
      // 0xfffffffe, minimumSpeed becomes 0.0 and both strings take their declared defaults even
      // though 0.0 and null were passed.
      result = localConstructor.newInstance(maximumSpeed, minimumSpeed, criterionProviderKey,
          filterType, mask0, null)
    }
    // Absent keys leave the values the constructor set.
    result.cachedCriterionProviderKeys =
        cachedCriterionProviderKeys ?: result.cachedCriterionProviderKeys
    result.lastEvaluation = lastEvaluation ?: result.lastEvaluation
    return result
  }

  /**
   * Throws on a null value instead of writing JSON null; callers needing nulls wrap the adapter
   * with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: SpeedFilter?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("maximumSpeed")
    doubleAdapter.toJson(writer, value_.maximumSpeed)
    writer.name("minimumSpeed")
    doubleAdapter.toJson(writer, value_.minimumSpeed)
    writer.name("criterionProviderKey")
    stringAdapter.toJson(writer, value_.criterionProviderKey)
    writer.name("filterType")
    stringAdapter.toJson(writer, value_.filterType)
    writer.name("cachedCriterionProviderKeys")
    cachedCriterionProviderKeysAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
    writer.name("lastEvaluation")
    lastEvaluationAdapter.toJson(writer, value_.lastEvaluation)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("SpeedFilter").append(')')
  }
}
