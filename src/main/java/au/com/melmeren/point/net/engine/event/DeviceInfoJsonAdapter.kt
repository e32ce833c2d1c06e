/*
 * Reads and writes DeviceInfo as a JSON object with the string keys os, osVersion and deviceType.
 * Reading matches each name against a prebuilt options list, skips unknown names, rejects explicit
 * nulls, and clears one mask bit per field found. When all three are present the primary
 * constructor is used; otherwise a defaults constructor, found by reflection and cached, gets the
 * mask so absent fields take their declared defaults. Writing always emits all three keys and
 * refuses a null value.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceInfo>() {
    /**
     * The position of each name here is the case number that selectName returns below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("os", "osVersion", "deviceType")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "os")

    /**
     * Cached reflective constructor; volatile so a lookup made on one thread is seen by others,
     * and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceInfo>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("DeviceInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): DeviceInfo {
        var os: String? = null
        var osVersion: String? = null
        var deviceType: String? = null
        // Starts with every bit set; bits 0, 1 and 2 are cleared when os, osVersion or deviceType
        // is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "os", "os", reader
                    )
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    osVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "osVersion", "osVersion", reader
                    )
                    mask0 = mask0 and 0x00000002.inv()
                }

                2 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceType", "deviceType", reader
                    )
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // All three properties were read: no defaults are needed.
        if (mask0 == 0x00000007.inv()) {
            return DeviceInfo(
                os = os!!,
                osVersion = osVersion!!,
                deviceType = deviceType!!,
            )
        } else {
            // Use the defaults constructor so missing properties get their default values.
            val localConstructor: Constructor<DeviceInfo> = this.constructorRef
                ?: DeviceInfo::class.java.getDeclaredConstructor(
                    kotlin.String::class.java,
                    kotlin.String::class.java,
                    kotlin.String::class.java,
                    kotlin.Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter; the set mask bits tell the constructor
            // which arguments to replace with defaults.
            return localConstructor.newInstance(
                os,
                osVersion,
                deviceType,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeviceInfo?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("os")
        stringAdapter.toJson(writer, value_.os)
        writer.name("osVersion")
        stringAdapter.toJson(writer, value_.osVersion)
        writer.name("deviceType")
        stringAdapter.toJson(writer, value_.deviceType)
        writer.endObject()
    }
}
