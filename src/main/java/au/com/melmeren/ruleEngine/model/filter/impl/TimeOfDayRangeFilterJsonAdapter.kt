/*
 * Converts TimeOfDayRangeFilter to and from a JSON object with Moshi. Reading matches each name
 * against a fixed option list and decodes its value with a per-type adapter. It also records in a
 * bit mask which constructor arguments were present. Absent arguments fall back to the
 * constructor's defaults through a reflected constructor that is looked up once and cached. Two
 * further properties are assigned after construction, and writing emits all five names in a fixed
 * order.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import au.com.melmeren.schedule.model.range.TimeOfDayRange

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class TimeOfDayRangeFilterJsonAdapter(moshi: Moshi) : JsonAdapter<TimeOfDayRangeFilter>() {
    /**
     * A name's position in this list is the index selectName returns, so the when branches 0 to 4
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timeOfDayRange",
        "filterType",
        "criterionProviderKey",
        "cachedCriterionProviderKeys",
        "lastEvaluation")

    private val timeOfDayRangeAdapter: JsonAdapter<TimeOfDayRange> =
        moshi.adapter(TimeOfDayRange::class.java, emptySet(), "timeOfDayRange")

    /**
     * Reused for both filterType and criterionProviderKey because both are strings; the name
     * argument only labels error messages.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "filterType")

    private val cachedKeysAdapter: JsonAdapter<Set<String>> =
        moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java),
        emptySet(), "cachedCriterionProviderKeys")

    private val lastEvaluationAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java,
        emptySet(), "lastEvaluation")

    /**
     * Filled on the first read that needs defaults, so reflection runs once; volatile lets other
     * threads see the stored reference, and two threads racing here only repeat the lookup.
     */
    @Volatile
    private var constructorRef = null as Constructor<TimeOfDayRangeFilter>?

    override fun fromJson(reader: JsonReader): TimeOfDayRangeFilter {
        reader.beginObject()
        // Starts with every bit set; bits 0, 1 and 2 are cleared when timeOfDayRange, filterType
        // and criterionProviderKey are read, so a bit still set marks an argument that must take
        // its default.
        var mask0 = -1
        var timeOfDayRange: TimeOfDayRange? = null
        var filterType: String? = null
        var criterionProviderKey: String? = null
        var cachedKeys: Set<String>? = null
        var lastEvaluation: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    timeOfDayRange = timeOfDayRangeAdapter.fromJson(reader)
                    // An explicit JSON null fails here, while a missing key leaves the variable
                    // null and defers to the constructor default.
                    if (timeOfDayRange == null) {
                        throw Util.unexpectedNull("timeOfDayRange",
                            "timeOfDayRange",
                            reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    filterType = stringAdapter.fromJson(reader)
                    if (filterType == null) {
                        throw Util.unexpectedNull("filterType",
                            "filterType",
                            reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    criterionProviderKey = stringAdapter.fromJson(reader)
                    if (criterionProviderKey == null) {
                        throw Util.unexpectedNull("criterionProviderKey",
                            "criterionProviderKey",
                            reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // This field and lastEvaluation clear no mask bit because they are not
                    // constructor parameters.
                    cachedKeys = cachedKeysAdapter.fromJson(reader)
                    if (cachedKeys == null) {
                        throw Util.unexpectedNull("cachedCriterionProviderKeys",
                            "cachedCriterionProviderKeys",
                            reader)
                    }
                }
                4 -> {
                    lastEvaluation = lastEvaluationAdapter.fromJson(reader)
                    if (lastEvaluation == null) {
                        throw Util.unexpectedNull("lastEvaluation",
                            "lastEvaluation",
                            reader)
                    }
                }
            }
        }
        reader.endObject()
        // Clearing all three bits leaves 0xfffffff8 (-8), meaning every argument was present, so
        // the plain constructor runs. Example: JSON holding only filterType leaves 0xfffffffd,
        // with bits 0 and 2 set, so timeOfDayRange and criterionProviderKey default.
        val result = if (mask0 == 0xfffffff8.toInt()) {
            TimeOfDayRangeFilter(timeOfDayRange as TimeOfDayRange, filterType as String, criterionProviderKey as String)
        } else {
            // This constructor takes the three values, the mask and a marker argument, and
            // substitutes a default for each slot whose mask bit is set, so null slots there are
            // harmless.
            val localConstructor = constructorRef
                ?: TimeOfDayRangeFilter::class.java.getDeclaredConstructor(TimeOfDayRange::class.java,
                String::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            localConstructor.newInstance(timeOfDayRange,
                filterType,
                criterionProviderKey,
                mask0,
                null)
        }
        // A missing key leaves the value the new object was built with.
        result.cachedCriterionProviderKeys = cachedKeys ?: result.cachedCriterionProviderKeys
        result.lastEvaluation = lastEvaluation ?: result.lastEvaluation
        return result
    }

    override fun toJson(writer: JsonWriter, value_: TimeOfDayRangeFilter?) {
        // A null is rejected rather than written as JSON null; callers needing nulls must wrap the
        // adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timeOfDayRange")
        timeOfDayRangeAdapter.toJson(writer, value_.timeOfDayRange)
        writer.name("filterType")
        stringAdapter.toJson(writer, value_.filterType)
        writer.name("criterionProviderKey")
        stringAdapter.toJson(writer, value_.criterionProviderKey)
        writer.name("cachedCriterionProviderKeys")
        cachedKeysAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
        writer.name("lastEvaluation")
        lastEvaluationAdapter.toJson(writer, value_.lastEvaluation)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("TimeOfDayRangeFilter").append(')')
    }
}
