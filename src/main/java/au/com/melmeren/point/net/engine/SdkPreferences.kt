/*
 * Keeps the SDK's persistent settings in one private SharedPreferences file: cached rules with
 * their expiry, service URLs, the API key, the SDK version and the last location. A single
 * process-wide instance comes from obtain. Its constructor first moves any values found in the
 * device-protected copy of the file into the regular one, then empties that copy. All writes use
 * apply, so they take effect in memory at once and reach disk asynchronously.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import au.com.melmeren.point.background.RulesCache
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import java.net.URL

class SdkPreferences private constructor(context: Context): RulesCache, ServiceUrlStore {

    private val prefs = context.getSharedPreferences(BD_PREFS_NAME, Context.MODE_PRIVATE)

    init {
        // Migrate any values left in device-protected storage into the regular preferences
        val deviceContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
            !context.isDeviceProtectedStorage
        ) {
            context.createDeviceProtectedStorageContext()
        } else {
            context
        }

        val devicePrefs = deviceContext.getSharedPreferences(
            BD_PREFS_NAME, Context.MODE_PRIVATE)

        val deviceAllKeys = devicePrefs.all
        // Below N, or with a device-protected context, both are the same file: nothing to move.
        if (deviceContext !== context && deviceAllKeys.isNotEmpty()) {
            // Copied keys overwrite keys of the same name already in the regular file.
            copyPreferences(devicePrefs, prefs)
            devicePrefs.edit().clear().apply()
        }

    }

    /**
     * Only the types SharedPreferences can hold are copied. Null entries are skipped, and any
     * other type is logged and left behind, which the clear in init then discards.
     */
    private fun copyPreferences(from: SharedPreferences, to: SharedPreferences) {
        val toEdit = to.edit()

        for ((key, value) in from.all) {
            value ?: continue
            when (value) {
                is String -> toEdit.putString(key, value)
                is Set<*> -> toEdit.putStringSet(key, value as Set<String>)
                is Long -> toEdit.putLong(key, value)
                is Int -> toEdit.putInt(key, value)
                is Boolean -> toEdit.putBoolean(key, value)
                is Float -> toEdit.putFloat(key, value)
                else -> Log.v("SharedPreferencesHelper", "Unknown value type: $value")
            }
        }

        toEdit.apply()
    }

    /**
     * Wipes every key but keeps the stored SDK version, which is read first and written back in a
     * second edit after the clear. If no version was stored, the file stays empty.
     */
    fun resetPreferences() {
        // store sdk version
        val sdkVersion = getSdkVersion()

        // clear prefs
        prefs.edit().clear().apply()

        // restore sdk version
        sdkVersion?.let { setSdkVersion(it) }
    }

    /**
     * Returns null when no ruleset text is stored; the expiry falls back to 0 if only the text
     * exists.
     */
    override fun loadRules(): RulesCache.RulesWithExpiry? {
        val rulesetString = prefs.getString(RULESETSTRING, null)
        val rulesetExpiry = prefs.getLong(RULESETEXPIRY, 0L)
        return rulesetString?.let {
            RulesCache.RulesWithExpiry(it, rulesetExpiry)
        }
    }

    override fun clearRules() {
        prefs.edit()
            .remove(RULESETSTRING)
            .remove(RULESETEXPIRY)
            .apply()
    }

    override fun saveRules(rulesString: String, expirySeconds: Long) {
        prefs.edit()
            .putString(RULESETSTRING, rulesString)
            .putLong(RULESETEXPIRY, expirySeconds)
            .apply()
    }

    fun getPointUrl() = prefs.getString(BDURL, null)

    override fun setPointUrl(pointUrl: String) {
        prefs.edit().putString(BDURL, pointUrl).apply()
    }

    fun getNotificationUrl() = prefs.getString(BDNOTIFICATIONURL, null)

    override fun setNotificationUrl(notificationUrl: String) {
        prefs.edit().putString(BDNOTIFICATIONURL, notificationUrl).apply()
    }


    /**
     * A stored value that isn't a valid URL makes the URL constructor throw MalformedURLException.
     */
    fun getRemoteConfigUrl(): URL? {
        return prefs.getString(BDCONFIGURL, null)?.let { URL(it) }
    }

    override fun setRemoteConfigUrl(remoteConfigUrl: String) {
        prefs.edit().putString(BDCONFIGURL, remoteConfigUrl).apply()
    }

    /**
     * Falls back to a fixed built-in address when no global config URL has been stored.
     */
    fun getGlobalConfigUrl(): String {
        return prefs.getString(BDGLOBALCONFIGURL, null) ?: "https://globalconfig.vendor.example/"
    }

    fun setGlobalConfigUrl(url: String) {
        prefs.edit().putString(BDGLOBALCONFIGURL, url).apply()
    }

    /**
     * Storing a key also sets the authenticated flag to false in the same edit.
     */
    fun setApiKey(apiKey: String) {
        prefs.edit()
            .putString(BDAPIKEY, apiKey)
            .putBoolean(BDISAUTHENTICATED, false)
            .apply()
    }

    fun getApiKey(): String? {
        return prefs.getString(BDAPIKEY, null)
    }

    fun setSdkVersion(version: String) {
        prefs.edit().putString(BDSDKVERSION, version).apply()
    }

    fun getSdkVersion(): String? {
        return prefs.getString(BDSDKVERSION, null)
    }

    fun getServices(): Set<String>? {
        return prefs.getStringSet("Services", null)
    }

    /**
     * Coordinates and accuracy are stored as strings and parsed back. Before any save, this yields
     * timestamp 0, latitude and longitude 0.0, accuracy 0.0 and provider network. A stored string
     * that isn't numeric makes the parse throw NumberFormatException.
     */
    fun getLastLocation(): FilteredLocation {
        val timestamp = prefs.getLong(KEY_TIMESTAMP, 0L)
        val latitude = prefs.getString(KEY_LATITUDE, "0")!!.toDouble()
        val longitude = prefs.getString(KEY_LONGITUDE, "0")!!.toDouble()
        val accuracy = prefs.getString(KEY_ACCURACY, "0")!!.toFloat()
        val provider = prefs.getString(KEY_PROVIDER, "network")
        return FilteredLocation(timestamp, latitude, longitude, accuracy, provider)
    }

    fun saveLocationUpdate(bdLocationUpdate: FilteredLocation) {
        prefs.edit()
            .putString(KEY_LATITUDE, bdLocationUpdate.point.latitude.toString())
            .putString(KEY_LONGITUDE, bdLocationUpdate.point.longitude.toString())
            .putLong(KEY_TIMESTAMP, bdLocationUpdate.time)
            .putString(KEY_PROVIDER, bdLocationUpdate.provider)
            .putString(KEY_ACCURACY, bdLocationUpdate.accuracy.toString())
            .apply()
    }

    /**
     * Defaults to 500 when the key is absent; nothing in this class writes it.
     */
    val maximumPageNumber: Int
        get() = prefs.getInt(BD_MAX_PAGE, 500)

    companion object {

        const val BD_PREFS_NAME = "bdprefs"

        const val RULESETSTRING = "ruleset"
        const val RULESETEXPIRY = "ruleset_expiry"

        const val KEY_LATITUDE = "latitude"

        const val KEY_LONGITUDE = "longitude"
        const val KEY_TIMESTAMP = "timestamp"

        const val KEY_PROVIDER = "provider"
        const val KEY_ACCURACY = "accuracy"

        const val BDURL = "BDUrl"
        const val BDCONFIGURL = "BDConfigUrl"
        const val BDNOTIFICATIONURL = "BDNotificationUrl"

        const val BDGLOBALCONFIGURL = "BDGlobalConfigUrl"

        const val BDAPIKEY = "BDAPIKey"
        const val BDISAUTHENTICATED = "IsBDAuthenticated"

        const val BDSDKVERSION = "BDSDKVersion"
        const val BD_MAX_PAGE = "BDMaximumPageNumber"

        // Volatile, so a thread that skips the lock in obtain sees a fully published instance.
        @Volatile
        private var INSTANCE: SdkPreferences? = null

        // Double-checked locking creates the instance once. The context from the first call is
        // kept, and the contexts passed to later calls are ignored.
        @JvmStatic
        fun obtain(context: Context): SdkPreferences {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val instance = SdkPreferences(context)
                    INSTANCE = instance
                    instance
                }
            }
        }
    }

}
