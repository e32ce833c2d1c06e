/*
 * Gathers the host app's package name, version name, SDK levels and custom event metadata into a
 * parcelable value, then serializes it with the shared Moshi instance. generate reads these values
 * from the Context and the worker, and toJson encodes the result.
 */
package au.com.melmeren.point.net.engine.event

import android.content.Context
import android.os.Build
import android.os.Parcelable
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.net.engine.ServiceManagerWorker
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class AppInfo(
    val customerApplicationId: String,
    val appBuildVersion: String,
    val customEventMetaData: Map<String, String>,
    val minSdkVersion: String?,
    val compileSdkVersion: String?,
    val targetSdkVersion: String,
    val sdkVersion: String = "16.1.0"
) : Parcelable {
    companion object {
        internal fun generate(context: Context): AppInfo {

            // When versionName is null, the value falls back to "unknown", so appBuildVersion is
            // never null.
            val appBuildVersion = context.packageManager
                .getPackageInfo(context.packageName, 0)
                .versionName ?: "unknown"

            // If the worker has no metadata, an empty map is used.
            val customEventMetaData: Map<String, String> = ServiceManagerWorker.obtainInstance(context).getCustomEventMetaData() ?: emptyMap()

            val applicationInfo = context.applicationInfo

            // ApplicationInfo only exposes minSdkVersion from API 24 (N), so on older devices this
            // is null.
            val minSdkVersion = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> applicationInfo.minSdkVersion.toString()
                else -> null
            }

            // Likewise, compileSdkVersion needs API 31 (S).
            val compileSdkVersion = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> applicationInfo.compileSdkVersion.toString()
                else -> null
            }

            val targetSdkVersion = applicationInfo.targetSdkVersion.toString()

            // sdkVersion is not passed, so it keeps its default.
            return AppInfo(
                customerApplicationId = context.packageName,
                appBuildVersion = appBuildVersion,
                customEventMetaData = customEventMetaData,
                minSdkVersion = minSdkVersion,
                compileSdkVersion = compileSdkVersion,
                targetSdkVersion = targetSdkVersion,
            )
        }
    }

    fun toJson(): String {
        return MoshiProvider.moshi.adapter(AppInfo::class.java).toJson(this)
    }
}
