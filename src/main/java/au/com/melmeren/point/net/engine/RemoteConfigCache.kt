/*
 * Keeps the latest remote config in memory and in a JSON file, and schedules its next refresh.
 * save stores a config in both places and queues one background refresh job that waits for the
 * config's own update interval. load fills memory from the file when memory is empty. clear
 * cancels that job and removes both copies. getConfigOrDefault reads only memory, so it returns a
 * default config until load or save has run.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import au.com.melmeren.model.RemoteConfig
import au.com.melmeren.point.SdkUtils
import au.com.melmeren.point.background.RemoteConfigWorker
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Memory copy is checked first, then a JSON file named "RemoteConfig" in the app's external files
 * directory. Clear, save and load take turns, so a load on another thread cannot bring back a
 * config that a reset is clearing.
 */
internal object RemoteConfigCache {
    /**
     * Null until save runs or load parses the file, and null again after clear or after a load
     * that finds no usable file.
     */
    private var cachedConfig : RemoteConfig? = null
    /**
     * Set by writeToFile, or by load when the computed file exists. clear falls back to the
     * computed path while this is null.
     */
    private var cachedFile: File? = null

    @JvmStatic
    fun getConfigOrDefault(): RemoteConfig {
        // This is not synchronized and never touches the file, so a config that is only on disk is
        // not seen here until load has run.
        return cachedConfig ?: RemoteConfig()
    }

    @JvmStatic
    @Synchronized
    fun clear(context: Context) {
        // Cancelling first keeps a queued refresh from running against state that is being
        // cleared.
        WorkManager.getInstance(context).cancelUniqueWork("remote_config")
        cachedConfig = null
        if (cachedFile != null) {
            cachedFile!!.delete()
        } else {
            val file = getConfigFile(context)
            if (file.exists())
                file.delete()
        }
    }

    @JvmStatic
    @Synchronized
    fun save(remoteConfig: RemoteConfig, context: Context) {
        cachedConfig = remoteConfig
        // writeToFile serializes cachedConfig, so the assignment above must come first.
        writeToFile(context)
        // Example: an interval of 900 starts the worker 15 minutes after save, and retries begin
        // at 1 minute and grow exponentially. REPLACE drops a refresh still waiting from an
        // earlier save.
        val remoteConfigWorker = OneTimeWorkRequest.Builder(RemoteConfigWorker::class.java)
                .setConstraints(SdkUtils.connectedNetworkConstraints())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .setInitialDelay(remoteConfig.remoteConfigUpdateInterval.toLong(), TimeUnit.SECONDS)
                .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
                "remote_config",
                ExistingWorkPolicy.REPLACE,
                remoteConfigWorker)
    }

    @JvmStatic
    @Synchronized
    fun load(context: Context): RemoteConfig? {
        // A config already in memory wins, so the file is read only while memory is empty.
        cachedConfig
                ?.also { return it }

        val configFile = if (cachedFile != null && cachedFile!!.exists()) {
            cachedFile!!
        } else {
            val file = getConfigFile(context)
            if (file.exists()) {
                cachedFile = file
                file
            } else {
                null
            }
        }

        // A missing file, or content that does not parse to a RemoteConfig, leaves memory null, so
        // the next load reads the file again.
        cachedConfig = configFile
                ?.let { JsonFileStore.readJson(it, RemoteConfig::class.java) as? RemoteConfig }

        return cachedConfig
    }

    private fun getConfigFile(context: Context): File {
        val fileDirectory = File(context.getExternalFilesDir(null).toString() + "/")
        return File(fileDirectory, "RemoteConfig")
    }

    private fun writeToFile(context: Context) {
        cachedFile = getConfigFile(context)

        JsonFileStore.writeJson(cachedConfig, RemoteConfig::class.java, cachedFile!!)
    }
}
