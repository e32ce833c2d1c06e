/*
 * Reads and writes RemoteConfig as a JSON object whose keys match its twelve property names,
 * passing each value to a shared Moshi adapter for its type. fromJson matches keys through the
 * options table, whose index order lines up with both the when branches and the bits of mask0, and
 * it skips unknown keys. When every key arrived it calls the plain constructor. Otherwise it uses
 * the Kotlin default-argument constructor, looked up by reflection and cached in constructorRef,
 * which fills in the declared defaults for the missing keys. toJson writes all twelve keys every
 * time.
 */
package au.com.melmeren.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RemoteConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteConfig>() {
    /**
     * Index order matters: selectName returns the position in this list, and the when branches and
     * mask bits in fromJson depend on it, so adding or reordering a key means updating all three.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("applicationLoggingEnabled", "checkoutDistanceAccuracy",
            "checkoutTimeAccuracy", "enableAlarmClock", "filteringEnabled", "heartbeat",
            "tempo", "trackingOnGpsAccuracyThreshold", "triggeringOnGpsAccuracyThreshold",
            "triggeringOnWifiAccuracyThreshold", "useCaseType", "remoteConfigUpdateInterval")

    /**
     * One boolean adapter serves all three boolean properties, although it is requested under the
     * first one's name.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
            "applicationLoggingEnabled")

    /**
     * Shared by all five double properties.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType, emptySet(),
            "checkoutDistanceAccuracy")

    private val heartBeatConfigAdapter: JsonAdapter<HeartBeatConfig> =
        moshi.adapter(HeartBeatConfig::class.java, emptySet(), "heartbeat")

    private val tempoConfigAdapter: JsonAdapter<TempoConfig> =
        moshi.adapter(TempoConfig::class.java, emptySet(), "tempo")

    private val useCaseTypeAdapter: JsonAdapter<ProfileType> =
        moshi.adapter(ProfileType::class.java, emptySet(), "useCaseType")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "remoteConfigUpdateInterval")

    /**
     * Filled on the first fromJson call that lacks a key; a race can only make two threads store
     * equivalent constructors.
     */
    @Volatile
    private var constructorRef: Constructor<RemoteConfig>? = null

    /**
     * Capacity 34 is the exact length of the result: 21 for the prefix, 12 for the class name and
     * 1 for the parenthesis.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("RemoteConfig").append(')')
        }

    @Suppress("BooleanLiteralArgument")
    override fun fromJson(reader: JsonReader): RemoteConfig {
        // Primitive-typed locals start at zero or false rather than null because the reflective
        // path passes every local, and reflection cannot unbox a null into a primitive parameter;
        // the nested objects and the enum may start null because their parameters are references.
        var applicationLoggingEnabled: Boolean? = false
        var checkoutDistanceAccuracy: Double? = 0.0
        var checkoutTimeAccuracy: Double? = 0.0
        var enableAlarmClock: Boolean? = false
        var filteringEnabled: Boolean? = false
        var heartbeat: HeartBeatConfig? = null
        var tempo: TempoConfig? = null
        var trackingOnGpsAccuracyThreshold: Double? = 0.0
        var triggeringOnGpsAccuracyThreshold: Double? = 0.0
        var triggeringOnWifiAccuracyThreshold: Double? = 0.0
        var useCaseType: ProfileType? = null
        var remoteConfigUpdateInterval: Int? = 0

        reader.beginObject()
        // Every bit of mask0 starts set, and bit i is cleared when key i of options is read, so
        // the set bits mark properties left at their defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any key throws the exception built by Util.unexpectedNull
                // instead of falling back to the default; a repeated key overwrites the earlier
                // value.
                0 -> {
                    applicationLoggingEnabled = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("applicationLoggingEnabled",
                            "applicationLoggingEnabled", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    checkoutDistanceAccuracy = doubleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("checkoutDistanceAccuracy",
                            "checkoutDistanceAccuracy", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    checkoutTimeAccuracy = doubleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("checkoutTimeAccuracy",
                            "checkoutTimeAccuracy", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    enableAlarmClock = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("enableAlarmClock",
                            "enableAlarmClock", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    filteringEnabled = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("filteringEnabled",
                            "filteringEnabled", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                // The nested heartbeat and tempo objects are decoded whole by their own adapters;
                // a missing heartbeat key yields HeartBeatConfig() from the declared default, not
                // from that adapter.
                5 -> {
                    heartbeat = heartBeatConfigAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("heartbeat",
                            "heartbeat", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    tempo = tempoConfigAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("tempo", "tempo",
                            reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    trackingOnGpsAccuracyThreshold = doubleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("trackingOnGpsAccuracyThreshold",
                            "trackingOnGpsAccuracyThreshold", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    triggeringOnGpsAccuracyThreshold = doubleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("triggeringOnGpsAccuracyThreshold",
                            "triggeringOnGpsAccuracyThreshold", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    triggeringOnWifiAccuracyThreshold = doubleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("triggeringOnWifiAccuracyThreshold",
                            "triggeringOnWifiAccuracyThreshold", reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    useCaseType = useCaseTypeAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("useCaseType", "useCaseType",
                            reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    // remoteConfigUpdateInterval is bit 11 (0x800), the highest bit used; twelve
                    // bits fit in one Int, so a single mask argument is passed.
                    remoteConfigUpdateInterval = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("remoteConfigUpdateInterval",
                            "remoteConfigUpdateInterval", reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All twelve keys present clears bits 0 to 11, leaving 0xFFFFF000. Only then is the direct
        // constructor taken, where each !! sees an assigned value.
        return if (mask0 == 0xFFFFF000.toInt()) {
            RemoteConfig(
                applicationLoggingEnabled = applicationLoggingEnabled!!,
                checkoutDistanceAccuracy = checkoutDistanceAccuracy!!,
                checkoutTimeAccuracy = checkoutTimeAccuracy!!,
                enableAlarmClock = enableAlarmClock!!,
                filteringEnabled = filteringEnabled!!,
                heartbeat = heartbeat!!,
                tempo = tempo!!,
                trackingOnGpsAccuracyThreshold = trackingOnGpsAccuracyThreshold!!,
                triggeringOnGpsAccuracyThreshold = triggeringOnGpsAccuracyThreshold!!,
                triggeringOnWifiAccuracyThreshold = triggeringOnWifiAccuracyThreshold!!,
                useCaseType = useCaseType!!,
                remoteConfigUpdateInterval = remoteConfigUpdateInterval!!
            )
        } else {
            // The parameter list mirrors RemoteConfig's twelve properties, followed by the Int
            // mask and the DefaultConstructorMarker that Kotlin adds for default arguments, so
            // changing the class's properties requires changing this list to match.
            val constructorRef =
                this.constructorRef ?:
                    RemoteConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        HeartBeatConfig::class.java, TempoConfig::class.java,
                        Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                        Double::class.javaPrimitiveType, ProfileType::class.java,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                            this.constructorRef = it
                        }
            // For example, JSON with only tempo clears bit 6 (0x40) and leaves 0xFFFFFFBF. The
            // other eleven arguments, such as the null heartbeat and the 0.0 accuracies, are then
            // ignored and their declared defaults (HeartBeatConfig(), 50.0, 20.0 and so on) are
            // used instead; the trailing null fills the marker parameter.
            constructorRef.newInstance(
                applicationLoggingEnabled,
                checkoutDistanceAccuracy,
                checkoutTimeAccuracy,
                enableAlarmClock,
                filteringEnabled,
                heartbeat,
                tempo,
                trackingOnGpsAccuracyThreshold,
                triggeringOnGpsAccuracyThreshold,
                triggeringOnWifiAccuracyThreshold,
                useCaseType,
                remoteConfigUpdateInterval,
                mask0,
                null
            )
        }
    }

    /**
     * Writing emits every property, defaults included, so the output always has all twelve keys in
     * declaration order; a null value throws unless the adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: RemoteConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("applicationLoggingEnabled")
        booleanAdapter.toJson(writer, value_.applicationLoggingEnabled)
        writer.name("checkoutDistanceAccuracy")
        doubleAdapter.toJson(writer, value_.checkoutDistanceAccuracy)
        writer.name("checkoutTimeAccuracy")
        doubleAdapter.toJson(writer, value_.checkoutTimeAccuracy)
        writer.name("enableAlarmClock")
        booleanAdapter.toJson(writer, value_.enableAlarmClock)
        writer.name("filteringEnabled")
        booleanAdapter.toJson(writer, value_.filteringEnabled)
        writer.name("heartbeat")
        heartBeatConfigAdapter.toJson(writer, value_.heartbeat)
        writer.name("tempo")
        tempoConfigAdapter.toJson(writer, value_.tempo)
        writer.name("trackingOnGpsAccuracyThreshold")
        doubleAdapter.toJson(writer, value_.trackingOnGpsAccuracyThreshold)
        writer.name("triggeringOnGpsAccuracyThreshold")
        doubleAdapter.toJson(writer, value_.triggeringOnGpsAccuracyThreshold)
        writer.name("triggeringOnWifiAccuracyThreshold")
        doubleAdapter.toJson(writer, value_.triggeringOnWifiAccuracyThreshold)
        writer.name("useCaseType")
        useCaseTypeAdapter.toJson(writer, value_.useCaseType)
        writer.name("remoteConfigUpdateInterval")
        intAdapter.toJson(writer, value_.remoteConfigUpdateInterval)
        writer.endObject()
    }
}
