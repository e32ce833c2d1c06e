/*
 * Converts CalendarDateRangeFilter to and from JSON objects with Moshi. fromJson reads each known
 * field once and clears one mask bit for each of the three constructor parameters it finds. If all
 * three are present, it calls the primary constructor directly. Otherwise it calls the reflected
 * default-argument constructor, which fills in the missing ones. cachedCriterionProviderKeys and
 * lastEvaluation are assigned after construction, and toJson writes all five fields in options
 * order.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import au.com.melmeren.schedule.model.range.CalendarDateRange

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class CalendarDateRangeFilterJsonAdapter(moshi: Moshi) : JsonAdapter<CalendarDateRangeFilter>() {

  /**
   * The index of each name here is the value that selectName returns and that the branches in
   * fromJson use, so this list and those branches must stay in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("calendarDateRange",
      "filterType",
      "criterionProviderKey",
      "cachedCriterionProviderKeys",
      "lastEvaluation")

  private val dateRangeAdapter: JsonAdapter<CalendarDateRange> = moshi.adapter(CalendarDateRange::class.java,
      emptySet(), "calendarDateRange")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "filterType")

  private val setOfStringAdapter: JsonAdapter<Set<String>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(),
      "cachedCriterionProviderKeys")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "lastEvaluation")

  /**
   * Caches the reflective constructor lookup. Racing first calls may repeat the lookup but always
   * store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<CalendarDateRangeFilter>? = null

  override fun toString(): String = buildString(45) { append("GeneratedJsonAdapter(").append("CalendarDateRangeFilter").append(')') }

  override fun fromJson(reader: JsonReader): CalendarDateRangeFilter {
    var calendarDateRange: CalendarDateRange? = null
    var filterType: String? = null
    var criterionProviderKey: String? = null
    var cachedCriterionProviderKeys: Set<String>? = null
    var lastEvaluation: Boolean? = null
    // Bits 0, 1 and 2 stand for calendarDateRange, filterType and criterionProviderKey. Once all
    // three are cleared, the mask equals 0xfffffff8, and any bit left set makes the synthetic
    // constructor apply that parameter's default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws through Util.unexpectedNull rather than leaving the
          // parameter to its default.
          calendarDateRange = dateRangeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("calendarDateRange",
              "calendarDateRange", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          filterType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterType",
              "filterType", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          criterionProviderKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("criterionProviderKey",
              "criterionProviderKey", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          cachedCriterionProviderKeys =
              setOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cachedCriterionProviderKeys",
                  "cachedCriterionProviderKeys", reader)
        }
        4 -> {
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
    val result = if (mask == 0xfffffff8.toInt()) {
      CalendarDateRangeFilter(
          calendarDateRange = calendarDateRange as CalendarDateRange,
          filterType = filterType as String,
          criterionProviderKey = criterionProviderKey as String
      )
    } else {
      // Example: an object with only calendarDateRange clears bit 0, which leaves mask 0xfffffffe.
      // Bits 1 and 2 stay set, so filterType and criterionProviderKey take the class defaults, and
      // the trailing null fills the marker parameter.
      val localConstructor: Constructor<CalendarDateRangeFilter> = this.constructorRef
          ?: CalendarDateRangeFilter::class.java.getDeclaredConstructor(CalendarDateRange::class.java,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(calendarDateRange, filterType, criterionProviderKey, mask, null)
    }
    // Neither field is a constructor parameter, so each is assigned here. A field absent from the
    // JSON keeps the value the constructor gave it.
    result.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?:
        result.cachedCriterionProviderKeys
    result.lastEvaluation = lastEvaluation ?: result.lastEvaluation
    return result
  }

  override fun toJson(writer: JsonWriter, value_: CalendarDateRangeFilter?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All five fields are written, including the two post-construction ones, so fromJson on this
    // output rebuilds the same state.
    writer.beginObject()
    writer.name("calendarDateRange")
    dateRangeAdapter.toJson(writer, value_.calendarDateRange)
    writer.name("filterType")
    stringAdapter.toJson(writer, value_.filterType)
    writer.name("criterionProviderKey")
    stringAdapter.toJson(writer, value_.criterionProviderKey)
    writer.name("cachedCriterionProviderKeys")
    setOfStringAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
    writer.name("lastEvaluation")
    booleanAdapter.toJson(writer, value_.lastEvaluation)
    writer.endObject()
  }
}
