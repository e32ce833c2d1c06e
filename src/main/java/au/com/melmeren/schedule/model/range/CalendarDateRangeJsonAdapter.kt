/*
 * Converts CalendarDateRange to and from a JSON object with the keys start and interval. fromJson
 * requires start but lets interval be omitted. In that case it builds the object through the
 * reflective default-arguments constructor, so the class's own default interval of 1 applies.
 * toJson always writes both keys.
 */
package au.com.melmeren.schedule.model.range

import au.com.melmeren.schedule.model.value.CalendarDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CalendarDateRangeJsonAdapter(moshi: Moshi) : JsonAdapter<CalendarDateRange>() {
    private val options: JsonReader.Options = JsonReader.Options.of("start", "interval")

    private val startAdapter: JsonAdapter<CalendarDate> = moshi.adapter<CalendarDate>(CalendarDate::class.java, emptySet(), "start")

    private val intervalAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "interval")

    @Volatile
    private var constructorRef: Constructor<CalendarDateRange>? = null

    override fun toString(): String = "GeneratedJsonAdapter(" + "CalendarDateRange" + ")"

    override fun fromJson(reader: JsonReader): CalendarDateRange {
        var start: CalendarDate? = null
        // 0 is only a placeholder passed when interval is absent; the mask makes the constructor
        // ignore it.
        var interval: Int? = 0
        // Bit 1 stands for interval, the second constructor parameter; start has no default, so
        // bit 0 is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> start = startAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("start", "start", reader)
                1 -> {
                    interval = intervalAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("interval", "interval", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xfffffffd only when interval was read. For an object holding start
        // alone the mask stays -1 and the reflective path runs. The result then has interval 1, so
        // end equals start.
        if (mask0 == 0xfffffffd.toInt()) {
            return CalendarDateRange(
                    start = start ?: throw Util.missingProperty("start", "start", reader),
                    interval = interval as Int
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef
            // Looked up once and cached; its parameters are start, interval, the mask as an int,
            // and a marker argument.
            val constructor = localConstructor ?: CalendarDateRange::class.java.getDeclaredConstructor(
                    CalendarDate::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // A missing start still fails here with missingProperty, just as in the direct path.
            return constructor.newInstance(
                    start ?: throw Util.missingProperty("start", "start", reader),
                    interval,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CalendarDateRange?) {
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
