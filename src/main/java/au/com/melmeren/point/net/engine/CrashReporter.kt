/*
 * Installs a process-wide uncaught-exception handler that reports a crash when the exception's
 * cause chain or stack frames mention the au.com.melmeren package, and always passes the exception
 * on to the previous handler afterwards. A report writes the stack trace to logcat and the session
 * log. When a point URL is stored, it also queues a one-off DataLogWorker job that carries the
 * trace and endpoint and waits for a connected network. Failures while reporting are logged and
 * swallowed, so chaining still happens.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.util.Log
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import au.com.melmeren.point.SdkUtils
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Pass the handler that was installed before; with null, nothing runs after the report.
 */
internal fun Context.installHandler(current: Thread.UncaughtExceptionHandler?) {
    Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
        handleUncaught(current, thread, exception)
    }
}


private fun Context.handleUncaught(
    current: Thread.UncaughtExceptionHandler?,
    thread: Thread,
    exception: Throwable
) {
    // Out-of-memory errors are not reported, since building the trace string and queueing work
    // both allocate.
    if (exception !is OutOfMemoryError && exception.isFromSdk()) {
        reportCrash(exception)
    }
    // Runs after reporting so the work is queued before the previous handler, which may end the
    // process.
    current?.uncaughtException(thread, exception)
}

private fun Throwable.stackTraceToString(): String {
    val stringWriter = StringWriter()
    printStackTrace(PrintWriter(stringWriter))
    return stringWriter.toString()
}

/**
 * With a null receiver, only logcat gets the trace.
 */
internal fun Context?.reportCrash(exception: Throwable) {
    try {
        val stackTrace = exception.stackTraceToString()
        Log.e("au.com.melmeren", stackTrace)
        if (this != null) {
            SessionLog.log(stackTrace, this, true, true)
            // Without a stored point URL, the trace stays in the session log only and no upload is
            // queued.
            val logUrl = SdkPreferences.obtain(this).getPointUrl() ?: return
            val workData = workDataOf(
                "stacktrace" to stackTrace,
                "endpoint" to logUrl
            )
            WorkManager.getInstance(this).enqueue(
                OneTimeWorkRequestBuilder<DataLogWorker>().setConstraints(
                    SdkUtils.connectedNetworkConstraints()
                ).setInputData(workData).build()
            )
        }
    } catch (throwable: Throwable) {
        Log.e("au.com.melmeren", throwable.message ?: "Unknown error")
    }
}

/**
 * Checks causes recursively before its own frames. For example, an app exception wrapping a cause
 * thrown inside an au.com.melmeren class counts as from the SDK.
 */
private fun Throwable.isFromSdk(): Boolean {
    // inspect parent chain
    cause?.let {
        if (it.isFromSdk()) {
            return true
        }
    }
    // inspect stacktrace
    stackTrace.forEach {
        if (it.className.contains("au.com.melmeren")) {
            return true
        }
    }
    return false
}
