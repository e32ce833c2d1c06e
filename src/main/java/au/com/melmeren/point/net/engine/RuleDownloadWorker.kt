/*
 * Downloads rules as a WorkManager job on the IO dispatcher. It builds a JSON RulesRequest from
 * the last stored location, device and client data, credentials and the optional "reason" input,
 * then POSTs it to the stored point URL. The HTTP status decides the WorkManager Result and
 * whether PageEngine is told the update failed. A successful body is handed to the pager's
 * handleRulesResponse. Any exception is reported to PageEngine and scheduled for retry.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.os.Build
import android.os.PowerManager
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import au.com.melmeren.application.model.credentials.DeviceCredentials
import au.com.melmeren.application.model.point.ClientData
import au.com.melmeren.application.model.point.PointRequest.RulesRequest
import au.com.melmeren.point.SdkUtils
import au.com.melmeren.point.api.ApiClient
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import com.dynatrace.android.callback.OkCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.CancellationException

internal class RuleDownloadWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    companion object {}

    /**
     * Runs on Dispatchers.IO because OkCallback.execute performs a blocking network call.
     */
    override suspend fun doWork() = withContext(Dispatchers.IO) {

        val pageEngine = PageEngine.getInstance(applicationContext)

        try {

            val sdkPreferences = SdkPreferences.obtain(applicationContext)
            val lastLocation: FilteredLocation = sdkPreferences.getLastLocation()

            val requestBody =
                MoshiProvider.moshi.adapter(RulesRequest::class.java).toJson(
                    buildRulesRequest(applicationContext, inputData, lastLocation)
                ).toRequestBody("application/json".toMediaTypeOrNull())

            // A missing URL throws here, and the generic catch below turns it into
            // onRuleUpdateFailed plus a retry.
            val pointUrl: String = sdkPreferences.getPointUrl()
                ?: throw IllegalStateException("Endpoint url missing")

            val request = Request.Builder()
                .addHeader(
                    "Serialization-Type", "json"
                )
                .url(pointUrl)
                .post(requestBody).build()

            val call = ApiClient.plainHttpClient.newCall(request)

            // use closes the response even when the result is returned from inside the block.
            OkCallback.execute(call).use { response ->

                SessionLog.log("RulesDownload response: $response", applicationContext, true, true)

                val result = when {
                    // A 404 is reported as an authentication error and ends with failure, so
                    // WorkManager does not retry it.
                    response.code == 404 -> {
                        pageEngine.onRuleUpdateFailed(BDError.ERROR_CODE_AUTHENTICATION_ERROR.toString())
                        Result.failure()
                    }
                    response.code == 403 -> {
                        pageEngine.onRuleUpdateFailed(BDError.ERROR_CODE_FORBIDDEN_ERROR.toString())
                        Result.failure()
                    }
                    // Any other non-2xx status keeps the server's message and asks WorkManager to
                    // retry.
                    !response.isSuccessful -> {
                        pageEngine.onRuleUpdateFailed(response.message)
                        Result.retry()
                    }
                    else -> {
                        // A missing body falls through to retry rather than success.
                        response.body?.string()?.let { responseBody ->
                            pageEngine.pager.handleRulesResponse(responseBody)
                            Result.success()
                        } ?: Result.retry()
                    }
                }

                return@withContext result

            }

        } catch (e: CancellationException) {
            SessionLog.log("RuleDownload cancelled", applicationContext, true, true)
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            SessionLog.log("Exception while downloading rules $e", applicationContext, true, true)
            e.printStackTrace()

            pageEngine.onRuleUpdateFailed(e.message)

            Result.retry()
        }


    }

    /**
     * Collects the device state sent with each rules request: install reference, location
     * provider, battery level, screen interactivity, device model, OS release and average speed.
     */
    private fun buildClientData(
        context: Context,
        locationMethod: String
    ): ClientData {

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isInteractive = pm.isInteractive.toString()

        val speedInfo = SpeedEstimator.estimateSpeed()
        // Speed is converted from m/s to km/h
        val avgSpeed = if (!speedInfo.magnitude.isNaN())
            // For example, 10 m/s becomes 36 km/h; a NaN estimate is sent as 0.
            speedInfo.magnitude * 3.6f
        else 0f

        return ClientData(
            ServiceManager.getInstance(context).installRef,
            locationMethod,
            SdkUtils.getBatteryLevel(context).toString(),
            isInteractive,
            "${Build.MANUFACTURER}_${Build.MODEL}",
            Build.VERSION.RELEASE.toString(),
            avgSpeed
        )

    }

    /**
     * reason is null when the work was enqueued without a "reason" entry in its input data.
     */
    private fun buildRulesRequest(
        context: Context,
        inputData: Data,
        currentLocation: FilteredLocation
    ): RulesRequest {

        val sdkPreferences = SdkPreferences.obtain(context)

        val credentials = DeviceCredentials(sdkPreferences.getApiKey() ?: "", "Android")

        val clientData =
            buildClientData(context,currentLocation.provider)

        return RulesRequest(
            clientData,
            currentLocation.point,
            sdkPreferences.maximumPageNumber,
            version = SdkUtils.getVersion(),
            credentials = credentials,
            reason = inputData.getString("reason")
        )
    }


}
