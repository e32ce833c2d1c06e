/*
 * A Moshi adapter that reads and writes PointRequest.RulesRequest as a JSON object of eight named
 * fields. fromJson matches names through options, decodes each value with a per-type adapter, and
 * tracks in mask0 which defaulted fields were present. When both were present it calls the primary
 * constructor. Otherwise it calls the defaults-aware constructor, which is found by reflection
 * once and cached in constructorRef. toJson writes all eight fields in a fixed order.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.application.model.credentials.DeviceCredentials
import au.com.melmeren.model.geo.Point
import au.com.melmeren.util.Version
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PointRequest_RulesRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PointRequest.RulesRequest>() {
  /**
   * Names are listed in the order that selectName returns as 0 to 7, and the when in fromJson
   * relies on that order; reordering the list breaks the mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("clientData",
      "currentDevicePosition", "maxNumberOfFencesToReturn", "radius", "version", "credentials",
      "requestType", "reason")

  private val clientDataAdapter: JsonAdapter<ClientData> = moshi.adapter(ClientData::class.java,
      emptySet(), "clientData")

  private val pointAdapter: JsonAdapter<Point> = moshi.adapter(Point::class.java, emptySet(),
      "currentDevicePosition")

  /**
   * Shared by maxNumberOfFencesToReturn and radius, which are both non-null Int fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "maxNumberOfFencesToReturn")

  private val versionAdapter: JsonAdapter<Version> = moshi.adapter(Version::class.java, emptySet(),
      "version")

  private val deviceCredentialsAdapter: JsonAdapter<DeviceCredentials> =
      moshi.adapter(DeviceCredentials::class.java, emptySet(), "credentials")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "requestType")

  /**
   * Kept separate from stringAdapter because reason may be null while requestType may not.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "reason")

  @Volatile
  private var constructorRef: Constructor<PointRequest.RulesRequest>? = null

  /**
   * The buffer size 47 is exactly the length of the finished label.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("PointRequest.RulesRequest").append(')') }

  override fun fromJson(reader: JsonReader): PointRequest.RulesRequest {
    // Every local starts as null, so after reading, null means the field was absent from the JSON.
    var clientData: ClientData? = null
    var currentDevicePosition: Point? = null
    var maxNumberOfFencesToReturn: Int? = null
    var radius: Int? = null
    var version: Version? = null
    var credentials: DeviceCredentials? = null
    var requestType: String? = null
    var reason: String? = null
    // Bit 3 matches radius and bit 6 requestType, the two parameters with defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here with unexpectedNull; an absent name fails later with
        // missingProperty.
        0 -> clientData = clientDataAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("clientData", "clientData", reader)
        1 -> currentDevicePosition = pointAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("currentDevicePosition", "currentDevicePosition", reader)
        2 -> maxNumberOfFencesToReturn = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("maxNumberOfFencesToReturn", "maxNumberOfFencesToReturn", reader)
        3 -> {
          radius = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("radius", "radius",
              reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> version = versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        5 -> credentials = deviceCredentialsAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("credentials", "credentials", reader)
        6 -> {
          requestType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestType",
              "requestType", reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        // This is the only field that accepts a JSON null, and it has no default, so leaving it
        // out gives null on either path.
        7 -> reason = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffb7 is -1 with bits 3 and 6 cleared: both defaulted values were read.
    if (mask0 == 0xffffffb7.toInt()) {
      // Both defaulted fields came from the JSON, so the casts of radius and requestType cannot
      // meet null.
      return PointRequest.RulesRequest(
          clientData = clientData ?: throw Util.missingProperty("clientData", "clientData", reader),
          currentDevicePosition = currentDevicePosition ?: throw
              Util.missingProperty("currentDevicePosition", "currentDevicePosition", reader),
          maxNumberOfFencesToReturn = maxNumberOfFencesToReturn ?: throw
              Util.missingProperty("maxNumberOfFencesToReturn", "maxNumberOfFencesToReturn", reader),
          radius = radius as Int,
          version = version ?: throw Util.missingProperty("version", "version", reader),
          credentials = credentials ?: throw Util.missingProperty("credentials", "credentials",
              reader),
          requestType = requestType as String,
          reason = reason
      )
    } else {
      // The defaults-aware constructor substitutes the default wherever the mask bit is still set.
      val localConstructor: Constructor<PointRequest.RulesRequest> = this.constructorRef ?:
          PointRequest.RulesRequest::class.java.getDeclaredConstructor(ClientData::class.java,
          Point::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Version::class.java, DeviceCredentials::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Cached so that the reflective lookup happens once per adapter instance, unless two
          // threads race.
          this.constructorRef = it
        }
      // Arguments follow the parameter list looked up above: the eight fields, then mask0, then
      // the marker. radius ?: 0 only fills the int slot and is replaced by the default while bit 3
      // is set. For example, JSON with radius but no requestType leaves mask0 at 0xfffffff7, so
      // only requestType takes its default.
      return localConstructor.newInstance(
          clientData ?: throw Util.missingProperty("clientData", "clientData", reader),
          currentDevicePosition ?: throw Util.missingProperty("currentDevicePosition",
              "currentDevicePosition", reader),
          maxNumberOfFencesToReturn ?: throw Util.missingProperty("maxNumberOfFencesToReturn",
              "maxNumberOfFencesToReturn", reader),
          radius ?: 0,
          version ?: throw Util.missingProperty("version", "version", reader),
          credentials ?: throw Util.missingProperty("credentials", "credentials", reader),
          requestType,
          reason,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * The field order is fixed here and does not depend on how the JSON was read.
   */
  override fun toJson(writer: JsonWriter, value_: PointRequest.RulesRequest?) {
    if (value_ == null) {
      // A null value throws; nullSafe() adds null handling around this adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("clientData")
    clientDataAdapter.toJson(writer, value_.clientData)
    writer.name("currentDevicePosition")
    pointAdapter.toJson(writer, value_.currentDevicePosition)
    writer.name("maxNumberOfFencesToReturn")
    intAdapter.toJson(writer, value_.maxNumberOfFencesToReturn)
    writer.name("radius")
    intAdapter.toJson(writer, value_.radius)
    writer.name("version")
    versionAdapter.toJson(writer, value_.version)
    writer.name("credentials")
    deviceCredentialsAdapter.toJson(writer, value_.credentials)
    writer.name("requestType")
    stringAdapter.toJson(writer, value_.requestType)
    writer.name("reason")
    // reason is written through the nullable adapter, so a null reason does not throw.
    nullableStringAdapter.toJson(writer, value_.reason)
    writer.endObject()
  }
}
