/*
 * Hands out device info, app info and app state for the InfoProvider contract, building app values
 * from the held context on each call.
 */
package au.com.melmeren.point.net.engine

import android.content.Context

import au.com.melmeren.point.net.engine.event.AppInfo
import au.com.melmeren.point.net.engine.event.DeviceInfo

class EngineInfoProvider(private val context: Context) : InfoProvider {
    override fun getDeviceInfo() = DeviceInfo()

    override fun getAppInfo() = AppInfo.generate(context)

    override suspend fun loadAppState(): AppState = AppState.load(context)

    /**
     * Loads through AppState.loadWithoutRuleUpdate rather than AppState.load.
     */
    suspend fun loadCachedAppState(): AppState = AppState.loadWithoutRuleUpdate(context)
}
