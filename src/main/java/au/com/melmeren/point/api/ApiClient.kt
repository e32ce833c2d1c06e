/*
 * Builds Retrofit clients for the SDK's three HTTP APIs. Each create function makes a new Retrofit
 * for the given base URL on top of the one shared httpClient, which has 5-second connect and read
 * timeouts, and the shared Moshi converter. As a result, connection pooling and JSON mapping are
 * common to all three APIs. plainHttpClient is a separate client with OkHttp's default settings,
 * and none of these functions uses it.
 */
package au.com.melmeren.point.api

import au.com.melmeren.point.data.MoshiProvider
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal object ApiClient {
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    val plainHttpClient = OkHttpClient()

    private val moshiConverterFactory = MoshiConverterFactory.create(MoshiProvider.moshi)

    /**
     * Retrofit's build throws IllegalArgumentException unless the base URL ends in '/'. Relative
     * endpoint paths are resolved against that URL.
     */
    fun createConfigService(url: String): GlobalConfigService =
        Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient)
            .addConverterFactory(moshiConverterFactory)
            .build()
            .create(GlobalConfigService::class.java)

    fun createNotificationService(url: String): NotificationService =
        Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient)
            .addConverterFactory(moshiConverterFactory)
            .build()
            .create(NotificationService::class.java)

    /**
     * Takes a java.net.URL and passes its string form, so the same trailing-slash rule applies.
     */
    fun createRemoteConfigService(url: URL): RemoteConfigService =
        Retrofit.Builder()
            .baseUrl(url.toString())
            .client(httpClient)
            .addConverterFactory(moshiConverterFactory)
            .build()
            .create(RemoteConfigService::class.java)
}
