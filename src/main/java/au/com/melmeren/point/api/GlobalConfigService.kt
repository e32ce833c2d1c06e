/*
 * Fetches a project's global config from "<projectId>.json", resolved against the service's base
 * URL.
 */
package au.com.melmeren.point.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

internal interface GlobalConfigService {
    @GET("{projectId}.json")
    suspend fun getGlobalConfig(@Path("projectId") projectId: String): Response<GlobalConfigResponse>
}
