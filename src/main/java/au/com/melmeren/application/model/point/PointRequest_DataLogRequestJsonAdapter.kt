/*
 * Converts PointRequest.DataLogRequest to and from JSON, handing each property to an adapter taken
 * from Moshi at construction. Reading accepts the properties in any order. It then builds the
 * object through the primary constructor, or through a cached defaults constructor when
 * requestType was absent. Writing emits all four properties in a fixed order.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.application.model.credentials.DeviceCredentials
import au.com.melmeren.util.Version
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PointRequest_DataLogRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PointRequest.DataLogRequest>() {
  /**
   * selectName returns an index into this list, so the branch numbers in fromJson must follow this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("remoteDeviceDataLogEntry",
      "version", "credentials", "requestType")

  private val remoteDeviceDataLogEntryAdapter: JsonAdapter<RemoteDeviceDataLogEntry> =
      moshi.adapter(RemoteDeviceDataLogEntry::class.java, emptySet(), "remoteDeviceDataLogEntry")

  private val versionAdapter: JsonAdapter<Version> = moshi.adapter(Version::class.java, emptySet(),
      "version")

  private val deviceCredentialsAdapter: JsonAdapter<DeviceCredentials> =
      moshi.adapter(DeviceCredentials::class.java, emptySet(), "credentials")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "requestType")

  /**
   * Looked up lazily on the first read that lacks requestType. Concurrent first reads may each
   * look it up and store an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<PointRequest.DataLogRequest>? = null

  /**
   * 49 is the exact length of the resulting string.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("PointRequest.DataLogRequest").append(')') }

  override fun fromJson(reader: JsonReader): PointRequest.DataLogRequest {
    var remoteDeviceDataLogEntry: RemoteDeviceDataLogEntry? = null
    var version: Version? = null
    var credentials: DeviceCredentials? = null
    var requestType: String? = null
    // One bit per constructor parameter still to be defaulted. Starting at -1 marks all of them,
    // but only requestType, parameter 3, has a default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here at once. An absent property only fails after the
        // object has ended.
        0 -> remoteDeviceDataLogEntry = remoteDeviceDataLogEntryAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("remoteDeviceDataLogEntry", "remoteDeviceDataLogEntry", reader)
        1 -> version = versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        2 -> credentials = deviceCredentialsAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("credentials", "credentials", reader)
        3 -> {
          requestType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestType",
              "requestType", reader)
          // Clears bit 3, leaving 0xfffffff7, to record that requestType was supplied.
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With "requestType":"x" present, bit 3 is cleared and this direct path runs. Without it the
    // mask stays -1 and the else branch runs.
    if (mask0 == 0xfffffff7.toInt()) {
      return PointRequest.DataLogRequest(
          remoteDeviceDataLogEntry = remoteDeviceDataLogEntry ?: throw
              Util.missingProperty("remoteDeviceDataLogEntry", "remoteDeviceDataLogEntry", reader),
          version = version ?: throw Util.missingProperty("version", "version", reader),
          credentials = credentials ?: throw Util.missingProperty("credentials", "credentials",
              reader),
          requestType = requestType as String
      )
    } else {
      // The synthetic constructor takes the four values plus the Int mask and a marker. With bit 3
      // set, it substitutes "dataLog" for the null requestType.
      val localConstructor: Constructor<PointRequest.DataLogRequest> = this.constructorRef ?:
          PointRequest.DataLogRequest::class.java.getDeclaredConstructor(RemoteDeviceDataLogEntry::class.java, Version::class.java, DeviceCredentials::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      return localConstructor.newInstance(
          remoteDeviceDataLogEntry ?: throw
              Util.missingProperty("remoteDeviceDataLogEntry", "remoteDeviceDataLogEntry", reader),
          version ?: throw Util.missingProperty("version", "version", reader),
          credentials ?: throw Util.missingProperty("credentials", "credentials", reader),
          requestType,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PointRequest.DataLogRequest?) {
    // Throws rather than writing JSON null, so callers needing nullable values must wrap the
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("remoteDeviceDataLogEntry")
    remoteDeviceDataLogEntryAdapter.toJson(writer, value_.remoteDeviceDataLogEntry)
    writer.name("version")
    versionAdapter.toJson(writer, value_.version)
    writer.name("credentials")
    deviceCredentialsAdapter.toJson(writer, value_.credentials)
    // requestType is always written, so a defaulted "dataLog" comes back as an explicit field when
    // read again.
    writer.name("requestType")
    stringAdapter.toJson(writer, value_.requestType)
    writer.endObject()
  }
}
