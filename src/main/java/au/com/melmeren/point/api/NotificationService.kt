/*
 * Declares the POST calls that send SDK event notifications as JSON bodies. Lifecycle and trigger
 * events go to the host root and tempo events to /v2/tempo/; because each path starts with '/', it
 * replaces any path in the base URL. The two tempo calls share one endpoint and differ only in
 * whether the reply is parsed as a TempoTrackingUpdate or discarded.
 */
package au.com.melmeren.point.api

import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.TempoEventNotification
import au.com.melmeren.point.net.engine.event.TempoTrackingUpdate
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface NotificationService {
    @POST("/")
    suspend fun sendLifecycleNotification(@Body notification: LifecycleNotification): Response<Unit>

    @POST("/")
    suspend fun sendTriggerEvent(@Body notification: TriggerEventNotification): Response<Unit>

    @POST("/v2/tempo/")
    suspend fun sendTempoEvent(@Body notification: TempoEventNotification): Response<Unit>

    @POST("/v2/tempo/")
    suspend fun postTempoEventForUpdate(@Body notification: TempoEventNotification): Response<TempoTrackingUpdate>
}
