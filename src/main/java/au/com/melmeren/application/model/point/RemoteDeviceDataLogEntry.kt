package au.com.melmeren.application.model.point

import android.os.Build
import au.com.melmeren.model.geo.Location
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * One entry of a device data log upload: the device's state and location at [timeStamp].
 */
@JsonClass(generateAdapter = true)
data class RemoteDeviceDataLogEntry(
    val timeStamp: Date = Date(),
    val osVersion: String = Build.VERSION.RELEASE,
    val sdkVersion: String = "16.1.0",
    val geoLocation: Location,
    val apiKey: String,
    val installationRef: String,
    val batteryStatus: String,
    val backLightStatus: String,
    val platform: String = "Android",
    val speed: String,
    val deviceType: String,
    val lastUpdateTime: Date = Date(),
    val exceptionTraceLog: String,
    val state: String = ""
)
