/*
 * Streams one JSON object into local nullable variables by matching keys against a fixed option
 * list. It then builds the filter in two steps: construction from the four constructor fields,
 * then assignment of the two mutable properties. A bitmask records whether filterType was read. If
 * it was, the full constructor runs; otherwise the constructor with defaults fills filterType.
 * toJson writes all six keys every time, so its output always takes the full-constructor path when
 * read back.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes PercentageCrossedFilter as a JSON object. Only filterType has a constructor
 * default, so percentage, timeOutSeconds and filters must be present and non-null. The crossings
 * themselves are kept in the CrossedFenceStore, not here.
 */
class PercentageCrossedFilterJsonAdapter(moshi: Moshi) : JsonAdapter<PercentageCrossedFilter>() {
  /**
   * The order of these names fixes the indices that selectName returns, 0 to 5. It must match the
   * when branches in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("percentage", "timeOutSeconds", "filters", "filterType",
      "cachedCriterionProviderKeys", "lastEvaluation")

  private val percentageAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.java, emptySet(), "percentage")

  private val timeOutSecondsAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "timeOutSeconds")

  private val filtersAdapter: JsonAdapter<List<Filter>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Filter::class.java), emptySet(),
          "filters")

  private val filterTypeAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "filterType")

  private val cachedCriterionProviderKeysAdapter: JsonAdapter<Set<String>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(),
          "cachedCriterionProviderKeys")

  private val lastEvaluationAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "lastEvaluation")

  @Volatile
  private var constructorRef: Constructor<PercentageCrossedFilter>? = null

  override fun fromJson(reader: JsonReader): PercentageCrossedFilter {
    var percentage: Double? = null
    var timeOutSeconds: Long? = null
    var filters: List<Filter>? = null
    var filterType: String? = null
    var cachedCriterionProviderKeys: Set<String>? = null
    var lastEvaluation: Boolean? = null
    reader.beginObject()
    // Bit 3 stands for filterType, the fourth constructor parameter.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with a JSON null throws at once. A key that is simply absent leaves its
        // variable null and is caught later.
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
          // Clearing bit 3, value 8, marks filterType as supplied. -1 has every bit set, so
          // afterwards the mask equals 0xfffffff7.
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
          // Both the name and its value are skipped, so an unknown key with a value of any shape,
          // objects included, is passed over.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result: PercentageCrossedFilter
    // The mask matches only if filterType was read. Example:
    // {"percentage":50,"timeOutSeconds":30,"filters":[]} leaves bit 3 set, so the else branch runs
    // and the constructor default supplies filterType.
    if (mask0 == 0xfffffff7.toInt()) {
      // We've got the complete set of parameters.  Just call it.
      result = PercentageCrossedFilter(percentage ?: throw Util.missingProperty("percentage",
          "percentage", reader), timeOutSeconds ?: throw Util.missingProperty("timeOutSeconds",
          "timeOutSeconds", reader), filters ?: throw Util.missingProperty("filters", "filters",
          reader), filterType as String)
    } else {
      // Defaults are needed, so go through the synthetic default constructor.
      val localConstructor: Constructor<PercentageCrossedFilter> = this.constructorRef
          ?: PercentageCrossedFilter::class.java.getDeclaredConstructor(
              Double::class.javaPrimitiveType,
              Long::class.javaPrimitiveType,
              List::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The argument list is the four declared parameters, then the Int mask, then the marker,
      // which is the shape Kotlin gives a constructor with defaults. filterType may be null here;
      // the set bit makes the constructor use its default instead. A missing percentage,
      // timeOutSeconds or filters throws in either branch.
      result = localConstructor.newInstance(percentage ?: throw Util.missingProperty("percentage",
          "percentage", reader), timeOutSeconds ?: throw Util.missingProperty("timeOutSeconds",
          "timeOutSeconds", reader), filters ?: throw Util.missingProperty("filters", "filters",
          reader), filterType, mask0, null)
    }
    // Not constructor parameters: an absent key keeps the constructed value.
    result.cachedCriterionProviderKeys =
        cachedCriterionProviderKeys ?: result.cachedCriterionProviderKeys
    // A JSON null never reaches this point, since reading it already threw.
    result.lastEvaluation = lastEvaluation ?: result.lastEvaluation
    return result
  }

  override fun toJson(writer: JsonWriter, value_: PercentageCrossedFilter?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written in the same order as the options list, the two mutable properties
    // included. A later fromJson therefore always reads filterType.
    writer.beginObject()
    writer.name("percentage")
    percentageAdapter.toJson(writer, value_.percentage)
    writer.name("timeOutSeconds")
    timeOutSecondsAdapter.toJson(writer, value_.timeOutSeconds)
    writer.name("filters")
    filtersAdapter.toJson(writer, value_.filters)
    writer.name("filterType")
    filterTypeAdapter.toJson(writer, value_.filterType)
    writer.name("cachedCriterionProviderKeys")
    cachedCriterionProviderKeysAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
    writer.name("lastEvaluation")
    lastEvaluationAdapter.toJson(writer, value_.lastEvaluation)
    writer.endObject()
  }

  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("PercentageCrossedFilter").append(')')
  }
}
