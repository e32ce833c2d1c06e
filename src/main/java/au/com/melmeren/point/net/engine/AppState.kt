/*
 * Builds a parcelable, JSON-serializable snapshot of permission status, battery level, last rule
 * update time, view state and whether a foreground notification exists. The companion's load reads
 * each value from SdkUtils, PageEngine, ViewStateRegistry and ServiceManagerWorker in turn.
 * loadWithoutRuleUpdate reads the same values but skips the rule engine and the service worker.
 * toJson turns a finished snapshot into a string through the shared Moshi instance.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.os.Parcelable
import au.com.melmeren.point.SdkUtils
import au.com.melmeren.point.data.MoshiProvider
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import org.threeten.bp.Instant

/**
 * Snapshot of the app's current runtime state.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class AppState(
    val locationPermission: LocationPermission,
    val notificationPermission: AuthorizationStatus,
    val batteryLevel: Int,
    val lastRuleUpdate: Instant?,
    val viewState: AppRunState,
    val foregroundServiceEnabled: Boolean
) : Parcelable {
    /**
     * Looks up the AppState adapter from the shared Moshi instance on every call instead of
     * keeping one.
     */
    fun toJson(): String {
        val moshi = MoshiProvider.moshi
        return moshi.adapter(AppState::class.java).toJson(this)
    }

    internal companion object {
        /**
         * Collects the current runtime state and returns it as an [AppState].
         */
        internal suspend fun load(context: Context): AppState {
            val locationPermission = SdkUtils.getLocationPermissionStatus(context)
            val notificationPermission = SdkUtils.getNotificationPermissionStatus(context)
            val batteryLevel = SdkUtils.getBatteryLevel(context)
            val lastRuleUpdate = PageEngine.getInstance(context).getRuleUpdateTime()
            val viewState = ViewStateRegistry.getOrCreateObserver(context)
            // True only when the service worker currently holds a notification; a null
            // notification gives false.
            val foregroundServiceEnabled = ServiceManagerWorker.obtainInstance(context).getNotification() != null

            return AppState(
                locationPermission,
                notificationPermission,
                batteryLevel,
                lastRuleUpdate,
                viewState,
                foregroundServiceEnabled,
            )
        }

        /**
         * Leaves lastRuleUpdate null and sets foregroundServiceEnabled to true whatever the
         * service worker holds, so neither PageEngine nor ServiceManagerWorker is touched.
         */
        internal suspend fun loadWithoutRuleUpdate(context: Context): AppState {
            val locationPermission = SdkUtils.getLocationPermissionStatus(context)
            val notificationPermission = SdkUtils.getNotificationPermissionStatus(context)
            val batteryLevel = SdkUtils.getBatteryLevel(context)
            val viewState = ViewStateRegistry.getOrCreateObserver(context)

            return AppState(
                locationPermission,
                notificationPermission,
                batteryLevel,
                null,
                viewState,
                true
            )
        }
    }
}
