/*
 * Reads and writes SequenceFilter objects as JSON with Moshi, handing each property to its own
 * adapter taken from the Moshi instance at construction. fromJson gathers values into locals and
 * records which constructor arguments it found in an int mask. It then builds the object through
 * the four-argument constructor, or through Kotlin's default-argument constructor when filterType
 * is absent. That constructor is found by reflection and cached. Properties outside the
 * constructor are assigned afterwards, and toJson writes the same eight keys that fromJson
 * recognises.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import au.com.melmeren.point.model.CrossedFenceDetails
import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SequenceFilterJsonAdapter(moshi: Moshi) : JsonAdapter<SequenceFilter>() {
  /**
   * Key order fixes the indices selectName returns in fromJson (0 is percentage through 7 is
   * lastEvaluation), so reordering this list means renumbering the when branches.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("percentage", "timeOutSeconds", "filters", "filterType",
      "lastCrossedFilter", "crossedFilters", "cachedCriterionProviderKeys", "lastEvaluation")

  private val percentageAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.java, emptySet(), "percentage")

  private val timeOutSecondsAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "timeOutSeconds")

  private val filtersAdapter: JsonAdapter<List<Filter>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Filter::class.java), emptySet(),
          "filters")

  private val filterTypeAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "filterType")

  private val lastCrossedFilterAdapter: JsonAdapter<Filter?> =
      moshi.adapter(Filter::class.java, emptySet(), "lastCrossedFilter")

  private val crossedFiltersAdapter: JsonAdapter<Map<Filter, CrossedFenceDetails>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Filter::class.java,
          CrossedFenceDetails::class.java), emptySet(), "crossedFilters")

  private val cachedCriterionProviderKeysAdapter: JsonAdapter<Set<String>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(),
          "cachedCriterionProviderKeys")

  private val lastEvaluationAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "lastEvaluation")

  @Volatile
  private var constructorRef: Constructor<SequenceFilter>? = null

  override fun fromJson(reader: JsonReader): SequenceFilter {
    var percentage: Double? = null
    var timeOutSeconds: Long? = null
    var filters: List<Filter>? = null
    var filterType: String? = null
    var lastCrossedFilter: Filter? = null
    // Needed because lastCrossedFilter may be null: the flag tells an explicit JSON null, which
    // must overwrite the property, apart from an absent key, which keeps the constructor's value.
    var lastCrossedFilter_set = false
    var crossedFilters: Map<Filter, CrossedFenceDetails>? = null
    var cachedCriterionProviderKeys: Set<String>? = null
    var lastEvaluation: Boolean? = null
    reader.beginObject()
    // A cleared bit marks a constructor parameter, by position, that was present in the JSON; only
    // branch 3 clears a bit, namely bit 3 for filterType, the fourth parameter.
    var mask0 = -1
    while (reader.hasNext()) {
      // selectName returns -1 for a key not in options without consuming it, which is why that
      // branch skips both the name and the value.
      when (reader.selectName(options)) {
        // A JSON null for a non-nullable property throws at once with an error naming the
        // property, rather than leaving the local null.
        0 -> percentage =
            percentageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("percentage",
                "percentage", reader)
        1 -> timeOutSeconds =
            timeOutSecondsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeOutSeconds",
                "timeOutSeconds", reader)
        2 -> filters =
            filtersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filters", "filters",
                reader)
        3 -> {
          filterType =
              filterTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterType",
                  "filterType", reader)
          // 0xfffffff7 clears bit 3 (value 8), recording that filterType was supplied.
          mask0 = mask0 and (0xfffffff7).toInt()
        }
        4 -> {
          lastCrossedFilter = lastCrossedFilterAdapter.fromJson(reader)
          lastCrossedFilter_set = true
        }
        5 -> crossedFilters =
            crossedFiltersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("crossedFilters",
                "crossedFilters", reader)
        6 -> cachedCriterionProviderKeys =
            cachedCriterionProviderKeysAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("cachedCriterionProviderKeys", "cachedCriterionProviderKeys",
                reader)
        7 -> lastEvaluation =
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
    val result: SequenceFilter
    // The mask equals 0xfffffff7 only after filterType was read, so the cast below cannot meet
    // null; percentage, timeOutSeconds and filters throw a missing-property error on either path
    // when absent.
    if (mask0 == 0xfffffff7.toInt()) {
      // We've got the complete set of parameters.  Just call it.
      result = SequenceFilter(percentage ?: throw Util.missingProperty("percentage", "percentage",
          reader), timeOutSeconds ?: throw Util.missingProperty("timeOutSeconds", "timeOutSeconds",
          reader), filters ?: throw Util.missingProperty("filters", "filters", reader),
          filterType as String)
    } else {
      // Defaults are needed, so go through the synthetic default constructor.
      val localConstructor: Constructor<SequenceFilter> = this.constructorRef
          ?: SequenceFilter::class.java.getDeclaredConstructor(
              Double::class.javaPrimitiveType,
              Long::class.javaPrimitiveType,
              List::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the default constructor's layout: the four values, then the mask, then
      // null for the marker; with mask0 still -1, bit 3 set makes the constructor ignore the null
      // filterType and use its default.
      result = localConstructor.newInstance(percentage ?: throw Util.missingProperty("percentage",
          "percentage", reader), timeOutSeconds ?: throw Util.missingProperty("timeOutSeconds",
          "timeOutSeconds", reader), filters ?: throw Util.missingProperty("filters", "filters",
          reader), filterType, mask0, null)
    }
    if (lastCrossedFilter_set) {
      result.lastCrossedFilter = lastCrossedFilter
    }
    // Non-constructor properties are replaced only when their key appeared, otherwise they keep
    // what the constructor set; the JSON key crossedFilters feeds crossedFences, copied with
    // toMutableMap into a new mutable map.
    result.crossedFences = crossedFilters?.toMutableMap() ?: result.crossedFences
    result.cachedCriterionProviderKeys =
        cachedCriterionProviderKeys ?: result.cachedCriterionProviderKeys
    result.lastEvaluation = lastEvaluation ?: result.lastEvaluation
    return result
  }

  /**
   * Throws on a null value instead of writing JSON null, so callers needing nulls wrap it with
   * nullSafe; keys match options, including crossedFilters for the crossedFences property.
   */
  override fun toJson(writer: JsonWriter, value_: SequenceFilter?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("percentage")
    percentageAdapter.toJson(writer, value_.percentage)
    writer.name("timeOutSeconds")
    timeOutSecondsAdapter.toJson(writer, value_.timeOutSeconds)
    writer.name("filters")
    filtersAdapter.toJson(writer, value_.filters)
    writer.name("filterType")
    filterTypeAdapter.toJson(writer, value_.filterType)
    writer.name("lastCrossedFilter")
    lastCrossedFilterAdapter.toJson(writer, value_.lastCrossedFilter)
    writer.name("crossedFilters")
    crossedFiltersAdapter.toJson(writer, value_.crossedFences)
    writer.name("cachedCriterionProviderKeys")
    cachedCriterionProviderKeysAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
    writer.name("lastEvaluation")
    lastEvaluationAdapter.toJson(writer, value_.lastEvaluation)
    writer.endObject()
  }

  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("SequenceFilter").append(')')
  }
}
