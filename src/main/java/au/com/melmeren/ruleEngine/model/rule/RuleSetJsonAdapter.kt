/*
 * Reads and writes a RuleSet as a JSON object with the keys rules, validDateRange, validArea, id
 * and creationTime, using one Moshi adapter per property fetched once in the constructor. fromJson
 * collects the values it finds and records in a bit mask which keys were present. When all five
 * were seen it calls the ordinary constructor; otherwise it calls the reflective default-arguments
 * constructor. toJson writes the same five keys in a fixed order.
 */
package au.com.melmeren.ruleEngine.model.rule

import au.com.melmeren.model.geo.Geometry
import au.com.melmeren.schedule.model.range.DateRange
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class RuleSetJsonAdapter(moshi: Moshi) : JsonAdapter<RuleSet>() {
    /**
     * The key order here fixes the index that selectName returns in fromJson: 0 for rules through
     * 4 for creationTime.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rules", "validDateRange",
            "validArea", "id", "creationTime")

    private val rulesAdapter: JsonAdapter<Set<Rule>> = moshi.adapter<Set<Rule>>(Types.newParameterizedType(Set::class.java, Rule::class.java), emptySet(), "rules")

    private val validDateRangeAdapter: JsonAdapter<DateRange> = moshi.adapter<DateRange>(DateRange::class.java, emptySet(), "validDateRange")

    private val validAreaAdapter: JsonAdapter<Geometry?> = moshi.adapter<Geometry?>(Geometry::class.java, emptySet(), "validArea")

    private val idAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "id")

    private val creationTimeAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(), "creationTime")

    /**
     * Caches the reflective constructor for input with absent keys; volatile so a lookup made by
     * one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<RuleSet>? = null

    override fun toString(): String = "GeneratedJsonAdapter(" + "RuleSet" + ")"

    override fun fromJson(reader: JsonReader): RuleSet {
        var rules: Set<Rule>? = null
        var validDateRange: DateRange? = null
        var validArea: Geometry? = null
        var id: String? = null
        var creationTime: Date? = null
        // Starts with all bits set, and each key read clears its own bit (bit 0 rules up to bit 4
        // creationTime), so a bit still set marks a property left to its constructor default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    rules = rulesAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("rules", "rules", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    validDateRange = validDateRangeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("validDateRange", "validDateRange", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // validArea is the only property allowed to be JSON null; an explicit null
                    // still clears bit 2, so the RuleSet gets null rather than a default.
                    validArea = validAreaAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    creationTime = creationTimeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("creationTime", "creationTime", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Every key present gives -1 with bits 0 to 4 cleared, which is 0xffffffe0. If only
        // validArea is missing the mask is 0xffffffe4, bit 2 is still set, and the else branch
        // runs.
        if (mask0 == 0xffffffe0.toInt()) {
            return RuleSet(
                    rules = rules as MutableSet<Rule>,
                    validDateRange = validDateRange as DateRange,
                    validArea = validArea,
                    id = id as String,
                    creationTime = creationTime as Date
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef
            // The synthetic constructor takes the five properties, then the mask as an int and a
            // marker argument; it is looked up at most once per thread race and kept in
            // constructorRef.
            val constructor = localConstructor ?:
            RuleSet::class.java.getDeclaredConstructor(
                    Set::class.java,
                    DateRange::class.java,
                    Geometry::class.java,
                    String::class.java,
                    Date::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it}

            // Absent properties go in as null, and the mask tells the constructor which of them to
            // replace with defaults.
            return constructor.newInstance(
                    rules,
                    validDateRange,
                    validArea,
                    id,
                    creationTime,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RuleSet?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rules")
        rulesAdapter.toJson(writer, value_.rules)
        writer.name("validDateRange")
        validDateRangeAdapter.toJson(writer, value_.validDateRange)
        writer.name("validArea")
        validAreaAdapter.toJson(writer, value_.validArea)
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("creationTime")
        creationTimeAdapter.toJson(writer, value_.creationTime)
        writer.endObject()
    }
}
