/*
 * Runs on the IO dispatcher and gathers a snapshot of device state into one
 * RemoteDeviceDataLogEntry. The snapshot comes from SdkPreferences, PowerManager, SdkUtils and
 * SpeedEstimator. The entry is wrapped with the SDK version and credentials, then serialized with
 * Moshi. The outcome maps onto WorkManager results: a missing endpoint fails at once, a non-2xx
 * reply or a thrown exception asks for a retry, and only a 2xx reply succeeds.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.os.Build
import android.os.PowerManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.application.model.credentials.DeviceCredentials
import au.com.melmeren.application.model.point.PointRequest.DataLogRequest
import au.com.melmeren.application.model.point.RemoteDeviceDataLogEntry
import au.com.melmeren.point.SdkUtils
import au.com.melmeren.point.api.ApiClient
import au.com.melmeren.point.data.MoshiProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Posts a crash's stack trace (input "stacktrace") as a data log request to the point URL (input
 * "endpoint"). HTTP and network failures are retried.
 */
internal class DataLogWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // The input data of a work request does not change between attempts, so a retry could
        // never supply the missing endpoint; the work fails for good instead.
        val endpoint = inputData.getString("endpoint") ?: return@withContext Result.failure()
        val sdkPreferences = SdkPreferences.obtain(applicationContext)
        val apiKey = sdkPreferences.getApiKey() ?: ""
        // isInteractive is true while the screen is on, and that value is sent as the back-light
        // status text, for example "true".
        val powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val entry = RemoteDeviceDataLogEntry(
            geoLocation = sdkPreferences.getLastLocation(),
            apiKey = apiKey,
            installationRef = ServiceManagerWorker.obtainInstance(applicationContext).getInstallId(),
            batteryStatus = SdkUtils.getBatteryLevel(applicationContext).toString(),
            backLightStatus = powerManager.isInteractive.toString(),
            speed = SpeedEstimator.estimateSpeed().magnitude.toString(),
            deviceType = "${Build.MANUFACTURER}_${Build.MODEL}",
            exceptionTraceLog = inputData.getString("stacktrace") ?: ""
        )
        val request = DataLogRequest(entry, SdkUtils.getVersion(), DeviceCredentials(apiKey, "Android"))
        val requestBody = MoshiProvider.moshi.adapter(DataLogRequest::class.java).toJson(request)
            .toRequestBody("application/json".toMediaTypeOrNull())
        // The Serialization-Type header names the body format alongside the Content-Type that
        // OkHttp takes from the JSON media type.
        val httpRequest = Request.Builder()
            .addHeader("Serialization-Type", "json")
            .url(endpoint)
            .post(requestBody).build()
        try {
            // use closes the response on both paths. Any status outside 200 to 299 is treated like
            // a network failure and retried.
            ApiClient.plainHttpClient.newCall(httpRequest).execute().use { response ->
                if (response.isSuccessful) Result.success() else Result.retry()
            }
        } catch (e: Exception) {
            // Only exceptions thrown by executing the call reach here. The failure is written to
            // the session log before the retry is requested.
            SessionLog.log("DataLog upload failed: $e", applicationContext, true, true)
            Result.retry()
        }
    }
}
