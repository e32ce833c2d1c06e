package au.com.melmeren.application.model.point

import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * Data describing the state of the device
 * @property installationRef The installation reference of the device
 * @property locationMethod The method used to obtain the location
 * @property batteryStatus The battery values of the device
 * @property backLightStatus The back light values of the device
 * @property deviceType The type of the device
 * @property osVersion The os version of the device
 * @property speed The speed of the device
 */
@JsonClass(generateAdapter = true)
data class ClientData(
    val installationRef: String,
    val locationMethod: String,
    val batteryStatus: String,
    val backLightStatus: String?,
    val deviceType: String,
    val osVersion: String,
    val speed: Float
) : Serializable
