/*
 * Reads and writes CompositeFilter as a JSON object with the keys operator, name, description,
 * filters and lastEvaluation, handing each value to an adapter taken from the supplied Moshi.
 * While reading, a bit mask records which constructor fields appeared. The filter is then built
 * through the primary constructor, or through a reflective defaults constructor when some fields
 * are absent; that constructor is cached after its first lookup. lastEvaluation is not a
 * constructor parameter, so it is set on the built object afterwards.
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

@Suppress("DEPRECATION")
class CompositeFilterJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CompositeFilter>() {
    /**
     * The indices 0 to 4 returned by selectName follow this order and select the branches in
     * fromJson, so reordering these names changes which branch reads each value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("operator", "name", "description", "filters",
        "lastEvaluation")

    private val operatorAdapter: JsonAdapter<CompositeFilter.Operator> =
        moshi.adapter(CompositeFilter.Operator::class.java, emptySet(), "operator")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    private val listOfFilterAdapter: JsonAdapter<List<Filter>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Filter::class.java),
            emptySet(), "filters")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "lastEvaluation")

    /**
     * Volatile so a constructor looked up on one thread is visible to other threads; if two
     * threads race, both simply perform the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CompositeFilter>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("CompositeFilter").append(')')
    }

    override fun fromJson(reader: JsonReader): CompositeFilter {
        var operator_: CompositeFilter.Operator? = null
        var name: String? = null
        var description: String? = null
        var filters: List<Filter>? = null
        var lastEvaluation: Boolean? = null
        // Starts with all bits set. Each constructor field that is read clears its own bit
        // (operator bit 0, name bit 1, description bit 2, filters bit 3), so a bit still set means
        // that parameter takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not listed in options are skipped together with their values instead of
                    // causing an error.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a known key throws rather than falling back to the default
                    // value.
                    operator_ = operatorAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("operator_", "operator", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: 
                        throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    description = stringAdapter.fromJson(reader) ?: 
                        throw Util.unexpectedNull("description", "description", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    filters = listOfFilterAdapter.fromJson(reader) ?: 
                        throw Util.unexpectedNull("filters", "filters", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> lastEvaluation = booleanAdapter.fromJson(reader) ?: 
                        throw Util.unexpectedNull("lastEvaluation", "lastEvaluation", reader)
            }
        }
        reader.endObject()
        // Example: if only operator and filters were read, mask0 is 0xfffffff6. Bits 1 and 2
        // remain set, so name and description take their empty-string defaults through the
        // defaults constructor.
        val result: CompositeFilter = if (mask0 == 0xfffffff0.toInt()) {
            // All constructor properties were present, so no defaults are needed
            CompositeFilter(
                operator_ as CompositeFilter.Operator,
                name as String,
                description as String,
                filters as List<Filter>
            )
        } else {
            val localConstructor: Constructor<CompositeFilter>? = constructorRef
            if (localConstructor == null) {
                // The extra Int parameter carries mask0, and the marker parameter is passed as
                // null, matching the signature Kotlin generates for constructors with default
                // arguments.
                val constructor =
                    CompositeFilter::class.java.getDeclaredConstructor(CompositeFilter.Operator::class.java,
                        String::class.java, String::class.java, List::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = constructor
                constructor.newInstance(
                    operator_,
                    name,
                    description,
                    filters,
                    mask0,
                    null
                )
            } else {
                localConstructor.newInstance(
                    operator_,
                    name,
                    description,
                    filters,
                    mask0,
                    null
                )
            }
        }
        return result.also {
            // When lastEvaluation was absent, the object keeps the value it was constructed with.
            it.lastEvaluation = lastEvaluation ?: it.lastEvaluation
        }
    }

    override fun toJson(writer: JsonWriter, value: CompositeFilter?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are written every time, including lastEvaluation, which fromJson reads
        // back separately from the constructor fields.
        writer.beginObject()
        writer.name("operator")
        operatorAdapter.toJson(writer, value.operator)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("filters")
        listOfFilterAdapter.toJson(writer, value.filters)
        writer.name("lastEvaluation")
        booleanAdapter.toJson(writer, value.lastEvaluation)
        writer.endObject()
    }
}
