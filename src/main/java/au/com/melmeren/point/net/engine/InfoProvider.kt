/*
 * Offers two plain getters and one suspending loader; loadAppState can only be called from a
 * coroutine.
 */
package au.com.melmeren.point.net.engine

import au.com.melmeren.point.net.engine.event.AppInfo
import au.com.melmeren.point.net.engine.event.DeviceInfo

/**
 * Supplies the app, device and app-state parts of the events that the engine sends.
 */
interface InfoProvider {
    fun getDeviceInfo(): DeviceInfo

    fun getAppInfo(): AppInfo

    suspend fun loadAppState(): AppState
}
