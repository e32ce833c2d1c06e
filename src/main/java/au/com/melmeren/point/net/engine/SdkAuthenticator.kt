/*
 * Runs global-config authentication in its own coroutine scope backed by one Job, and cancel()
 * cancels that Job with every fetch it launched. authenticate reads the global config URL from
 * SdkPreferences and passes the same preferences as the URL store, so fetched URLs are saved
 * there.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import au.com.melmeren.point.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class SdkAuthenticator : CoroutineScope {
    private val job: CoroutineContext = Job()

    fun cancel() {
        coroutineContext.cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = job

    fun authenticate(projectId: String, authenticationListener: AuthenticationListener, context: Context) {
        val sdkPreferences = SdkPreferences.obtain(context)
        val globalConfigService = ApiClient.createConfigService(sdkPreferences.getGlobalConfigUrl())
        // The fetch runs on IO; listener callbacks switch to main inside fetchGlobalConfig.
        launch(Dispatchers.IO) {
            fetchGlobalConfig(projectId, globalConfigService, sdkPreferences, authenticationListener)
        }
    }
}
