/*
 * Converts ApplicationNotificationAction to and from a JSON object with customData and actionType.
 * fromJson records in a bit mask which fields it saw. If both were read it calls the plain
 * constructor; if not, it calls Kotlin's synthetic defaults constructor, found by reflection and
 * cached. toJson always writes both fields.
 */
package au.com.melmeren.ruleEngine.model.action

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * JSON adapter for the ApplicationNotificationAction class
 */
internal class ApplicationNotificationActionJsonAdapter(moshi: Moshi) : JsonAdapter<ApplicationNotificationAction>() {

    /**
     * Property names read by this adapter, in the order of their indices in fromJson().
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("customData", "actionType" )

    /**
     * Handler for customData property
     */
    private val stringMapAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(
    Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
        emptySet(), "customData")

    /**
     * Regular property handler
     */
    private val actionTypeAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "actionType")

    /**
     * Deserialize the JsonReader to your type
     */
    override fun fromJson(reader: JsonReader): ApplicationNotificationAction {
        var customData: Map<String,String>? = null
        var actionType: String? = null
        // All bits start set. Reading customData clears bit 0 and reading actionType clears bit 1,
        // and each bit still set makes the defaults constructor use that parameter's default.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown name gives -1 and is skipped with its value. A repeated name is read
            // again, and its last value wins.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws here; only an absent field falls back to its
                    // default.
                    customData = this.stringMapAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("customData", "customData", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    actionType = this.actionTypeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("actionType", "actionType", reader)
                    mask0 = mask0 and 2.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 and 1 cleared is -4. If only actionType was read the mask is -3, so
        // customData takes its empty-map default.
        return if (mask0 == -4) {
            // All parameters are present, invoke the constructor.
            ApplicationNotificationAction(
                customData!!,
                actionType!!)

        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val constructor = this.constructorRef ?:
            ApplicationNotificationAction::class.java.getDeclaredConstructor(
                Map::class.java,
                String::class.java,
                Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // A missing argument is passed as null, and the defaults constructor swaps in the
            // default because its mask bit is set. The last null fills the
            // DefaultConstructorMarker slot.
            constructor.newInstance(customData, actionType, mask0, null)
        }
    }

    /**
     * Volatile, so a constructor cached by one thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<ApplicationNotificationAction>? = null

    /**
     * Serialize the value to JSON
     */
    override fun toJson(writer: JsonWriter, value_: ApplicationNotificationAction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("customData")
        this.stringMapAdapter.toJson(writer, value_.customData)
        writer.name("actionType")
        this.actionTypeAdapter.toJson(writer, value_.actionType)
        writer.endObject()
    }

    /**
     * For debugging, return: "GeneratedJsonAdapter(ApplicationNotificationAction)"
     */
    override fun toString(): String {
        // 51 is the exact length: 21 + 29 + 1 characters.
        return buildString(51) {
            append("GeneratedJsonAdapter(").append("ApplicationNotificationAction").append(')')
        }
    }


}
