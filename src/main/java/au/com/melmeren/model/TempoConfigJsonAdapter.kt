/*
 * Converts TempoConfig to and from a JSON object with the keys tempoTimeoutPeriod and
 * tempoUpdateInterval. fromJson reads the keys in any order, skips unknown ones, and records in a
 * bit mask which fields it saw. If both were seen, it calls the plain constructor. Otherwise it
 * passes the mask to Kotlin's default-argument constructor, so the missing fields get
 * TempoConfig's defaults. That constructor is looked up once and cached for later calls. toJson
 * always writes both fields.
 */
package au.com.melmeren.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TempoConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<TempoConfig>() {
    override fun fromJson(reader: JsonReader): TempoConfig {
        var tempoTimeoutPeriod = 0
        var tempoUpdateInterval = 0
        // A cleared bit marks a field read from the JSON; set bits fall back to the constructor defaults
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index in options, which is 0 for tempoTimeoutPeriod and 1 for
            // tempoUpdateInterval, or -1 for a name not in the list.
            when (reader.selectName(this.options)) {
                0 -> {
                    // A JSON null here is rejected with an error instead of falling back to the
                    // default.
                    tempoTimeoutPeriod = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tempoTimeoutPeriod", "tempoTimeoutPeriod", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    tempoUpdateInterval = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tempoUpdateInterval", "tempoUpdateInterval", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields were present
        if (mask0 == -4) {
            return TempoConfig(tempoTimeoutPeriod, tempoUpdateInterval)
        }
        // For example, if only tempoUpdateInterval is present, the mask is -1 with bit 1 cleared,
        // which is -3. Bit 0 stays set, so the constructor uses 1800 for tempoTimeoutPeriod and
        // ignores the 0 passed in.
        val localConstructor: Constructor<TempoConfig> = this.constructorRef
            ?: TempoConfig::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(tempoTimeoutPeriod, tempoUpdateInterval, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: TempoConfig?) {
        // A null TempoConfig is rejected; callers who need nulls must use the nullSafe wrapper.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("tempoTimeoutPeriod")
        this.intAdapter.toJson(writer, value.tempoTimeoutPeriod)
        writer.name("tempoUpdateInterval")
        this.intAdapter.toJson(writer, value.tempoUpdateInterval)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TempoConfig)"
    }

    private val options: JsonReader.Options = JsonReader.Options.of("tempoTimeoutPeriod",
        "tempoUpdateInterval")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "tempoTimeoutPeriod")

    /**
     * Filled lazily by fromJson. Two threads may race and both perform the lookup, but each stores
     * an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TempoConfig>? = null
}
