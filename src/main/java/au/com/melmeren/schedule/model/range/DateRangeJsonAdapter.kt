/*
 * Converts DateRange to and from a JSON object with the keys start and interval. Both are required
 * and have no defaults, so fromJson needs no presence mask or reflection and calls the constructor
 * directly. toJson writes both keys in the same order.
 */
package au.com.melmeren.schedule.model.range

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

internal class DateRangeJsonAdapter(moshi: Moshi) : JsonAdapter<DateRange>() {
    private val options: JsonReader.Options = JsonReader.Options.of("start", "interval")

    private val startAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(), "start")

    private val intervalAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java, emptySet(), "interval")

    override fun toString(): String = "GeneratedJsonAdapter(" + "DateRange" + ")"

    override fun fromJson(reader: JsonReader): DateRange {
        var start: Date? = null
        var interval: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails at once with unexpectedNull, while a missing key
                // fails only after the object ends, with missingProperty.
                0 -> start = startAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("start", "start", reader)
                1 -> interval = intervalAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("interval", "interval", reader)
            }
        }
        reader.endObject()
        // interval is a Double count of seconds; DateRange itself derives its end from start and
        // interval.
        return DateRange(
                start = start ?: throw Util.missingProperty("start", "start", reader),
                interval = interval ?: throw Util.missingProperty("interval", "interval", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DateRange?) {
        // Null input is rejected here; writing null needs the nullSafe wrapper of this adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        startAdapter.toJson(writer, value_.start)
        writer.name("interval")
        intervalAdapter.toJson(writer, value_.interval)
        writer.endObject()
    }
}
