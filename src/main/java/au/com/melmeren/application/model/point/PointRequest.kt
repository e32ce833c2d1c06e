/*
 * Models the requests a device sends, each carrying its credentials and version. Every subclass
 * overrides both properties and passes them to the sealed base. A defaulted requestType string
 * tags each kind in its JSON.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.application.model.credentials.DeviceCredentials
import au.com.melmeren.model.geo.Point
import au.com.melmeren.util.Version
import com.squareup.moshi.JsonClass

sealed class PointRequest(
    open val credentials: DeviceCredentials,
    open val version: Version
) {

    /**
     * Moshi generates the JSON adapter. requestType is left at "dataLog" unless a caller passes
     * another value.
     */
    @JsonClass(generateAdapter = true)
    data class DataLogRequest constructor(
        val remoteDeviceDataLogEntry: RemoteDeviceDataLogEntry,
        override val version: Version,
        override val credentials: DeviceCredentials,
        val requestType: String = "dataLog"
    ) : PointRequest(credentials, version)

    /**
     * radius defaults to 0. reason has no default, so callers must pass it, even as null.
     */
    @JsonClass(generateAdapter = true)
    data class RulesRequest constructor(
        val clientData: ClientData,
        val currentDevicePosition: Point,
        val maxNumberOfFencesToReturn: Int,
        val radius: Int = 0,
        override val version: Version,
        override val credentials: DeviceCredentials,
        val requestType: String = "rules",
        val reason: String?
    ) : PointRequest(credentials, version)
}
