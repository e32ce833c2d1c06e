/*
 * Converts ZoneCheckInOutAction to and from a JSON object through Moshi. fromJson matches each key
 * against a fixed options list, decodes values with shared boolean, double and string adapters,
 * and rejects explicit nulls. suppressionSeconds and actionType may be absent, and their presence
 * is tracked as cleared bits in an int mask. When both are present the constructor is called
 * directly; otherwise a reflected default-argument constructor is looked up once, cached and given
 * the mask. toJson writes all seven properties in a fixed order.
 */
package au.com.melmeren.ruleEngine.model.action

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ZoneCheckInOutActionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ZoneCheckInOutAction>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("checkOut", "notifyApplication",
      "suppressionSeconds", "zoneId", "zoneName", "zoneDescription", "actionType")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "checkOut")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "suppressionSeconds")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "zoneId")

  /**
   * Looked up on first use of the defaults path and then reused; volatile so a constructor stored
   * by one thread is visible to others, and threads that race only repeat the same lookup.
   */
  @Volatile
  private var cachedConstructor: Constructor<ZoneCheckInOutAction>? = null

  override fun fromJson(reader: JsonReader): ZoneCheckInOutAction {
    var checkOut: Boolean? = null
    var notifyApplication: Boolean? = null
    var suppressionSeconds: Double? = 0.0
    // Starts with every bit set; a set bit tells the default-argument constructor to use the
    // declared default for that parameter position.
    var mask0:  Int = -1
    var zoneId: String? = null
    var zoneName: String? = null
    var zoneDescription: String? = null
    var actionType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice is decoded again, and the later value replaces the earlier one.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          checkOut = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checkOut",
              "checkOut", reader)
        }
        1 -> {
          notifyApplication = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("notifyApplication",
              "notifyApplication", reader)
        }
        2 -> {
          suppressionSeconds = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("suppressionSeconds",
              "suppressionSeconds", reader)

          // Clears bit 2, the third constructor parameter, so the value read here is used instead
          // of the default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          zoneId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoneId",
              "zoneId", reader)
        }
        4 -> {
          zoneName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoneName",
              "zoneName", reader)
        }
        5 -> {
          zoneDescription = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("zoneDescription",
              "zoneDescription", reader)
        }
        6 -> {
          actionType = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("actionType",
              "actionType", reader)

          // Clears bit 6, the seventh constructor parameter, marking actionType as supplied.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // Equal only when bits 2 and 6 are both cleared, meaning both defaultable properties were
    // read. For example, JSON with suppressionSeconds but no actionType leaves mask0 at 0xffffffbf
    // and takes the reflective branch.
    if (mask0 == 0xffffffbb.toInt()) {
      // All parameters with defaults are set, invoke the constuctor directly
      // check expected to be non-null, else throw
      return ZoneCheckInOutAction(
          checkOut = checkOut?: throw Util.missingProperty("checkOut", "checkOut", reader),
          notifyApplication = notifyApplication ?: throw Util.missingProperty("notifyApplication",
          "notifyApplication", reader),
          suppressionSeconds = suppressionSeconds!!,
          zoneId = zoneId ?: throw Util.missingProperty("zoneId", "zoneId", reader),
          zoneName = zoneName ?: throw Util.missingProperty("zoneName", "zoneName", reader),
          zoneDescription = zoneDescription ?: throw Util.missingProperty("zoneDescription",
          "zoneDescription", reader),
          actionType = actionType as String
      )
    } else {
      // Reflectively invoke the synthentic defaults constructor
      suppressionSeconds!!
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ZoneCheckInOutAction> =
          this.cachedConstructor ?: ZoneCheckInOutAction::class.java.getDeclaredConstructor(
          kotlin.Boolean::class.java, kotlin.Boolean::class.java, kotlin.Double::class.java,
          kotlin.String::class.java, kotlin.String::class.java, kotlin.String::class.java,
          kotlin.String::class.java, kotlin.Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { cachedConstructor = it }
      // The properties without defaults still throw if missing; actionType may be null here, and
      // its still-set mask bit makes the constructor substitute its default.
      return localConstructor.newInstance(
          checkOut ?: throw Util.missingProperty("checkOut", "checkOut", reader),
          notifyApplication ?: throw Util.missingProperty("notifyApplication", "notifyApplication",
          reader),
          suppressionSeconds,
          zoneId ?: throw Util.missingProperty("zoneId", "zoneId", reader),
          zoneName ?: throw Util.missingProperty("zoneName", "zoneName", reader),
          zoneDescription ?: throw Util.missingProperty("zoneDescription", "zoneDescription",
              reader),
          actionType,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * A null value throws before anything is written.
   */
  override fun toJson(writer: JsonWriter, value_: ZoneCheckInOutAction?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("checkOut")
    booleanAdapter.toJson(writer, value_.checkOut)
    writer.name("notifyApplication")
    booleanAdapter.toJson(writer, value_.notifyApplication)
    writer.name("suppressionSeconds")
    doubleAdapter.toJson(writer, value_.suppressionSeconds)
    writer.name("zoneId")
    stringAdapter.toJson(writer, value_.zoneId)
    writer.name("zoneName")
    stringAdapter.toJson(writer, value_.zoneName)
    writer.name("zoneDescription")
    stringAdapter.toJson(writer, value_.zoneDescription)
    writer.name("actionType")
    stringAdapter.toJson(writer, value_.actionType)
    writer.endObject()
  }

  override fun toString(): String  = buildString (42) {
    append("GeneratedJsonAdapter(").append("ZoneCheckInOutAction").append(')') }
}
