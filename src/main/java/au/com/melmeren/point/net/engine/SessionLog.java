/*
 * Writes SDK log lines to logcat and, when asked, appends them to a CSV file in the app's external
 * files directory. Nothing is written unless the remote config enables application logging, or
 * while a known test class is on the classpath. One writer is opened lazily and reused across
 * calls until `closeLog` releases it. The synchronized static methods keep concurrent callers from
 * opening it twice or interleaving writes.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

abstract class SessionLog {
    private static OutputStreamWriter fileWriter;
    private static FileOutputStream fileStream;
    private static String formatTimestamp(long when) {
        // The pattern is an ISO-style local time with a numeric zone offset, for example +1000.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        return sdf.format(new Date(when)).trim();
    }
    private static String buildLogFileName(final Context context) {
        String time = new SimpleDateFormat("yyyyMMdd'_'HHmm", Locale.ENGLISH).format(new Date());
        // Combines the current minute, the install reference and the device model with spaces
        // removed.
        return time + "_" + ServiceManager.getInstance(context).getInstallRef() + "_" + Build.MODEL.replace(" ", "") + "_SDKLog.csv";
    }
    public static synchronized void closeLog() {
        try {
            // Try to close logs.
            if (fileWriter != null) {
                fileWriter.close();
                // The fields are nulled so the next `writeLog` reopens a file, using a name built
                // at that moment.
                fileWriter = null;
            }
            if (fileStream != null) {
                fileStream.close();
                fileStream = null;
            }
        } catch (Exception ignored) {
        }
    }
    public static synchronized void writeLog(String data, long time, Context context, boolean debug, boolean writeToFile) {
        // This reads the config through ControlEngine on every call, so logging depends on that
        // engine's context and the persisted config.
        if (ControlEngine.getInstance(context).getRemoteConfig().getApplicationLoggingEnabled()){
            if (isRunningTest()) {
                return;
            }

            Log.i("SessionLog", data);
            if (!writeToFile) {
                return;
            }
            // Each CSV row holds the formatted time, the raw millisecond time, and the text,
            // ending in exactly one newline.
            String log = formatTimestamp(time) + "," + time + "," + (data.endsWith("\n") ? data : data + "\n");
            final File path = new File(context.getExternalFilesDir(null) + "/bluelogs");
            if (!path.exists()) {
                //noinspection ResultOfMethodCallIgnored
                path.mkdir();
            }
            // The name is built on every call but used only when the writer is opened. Lines keep
            // going to the first file until `closeLog` runs.
            String fileName = buildLogFileName(context);
            try {
                if (fileWriter == null) {
                    final File logFile = new File(path, fileName);
                    if (!logFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        logFile.createNewFile();
                    }
                    // Opened in append mode, so a reopened file keeps its earlier lines.
                    fileStream = new FileOutputStream(logFile, true);
                    fileWriter = new OutputStreamWriter(fileStream);
                }
                if (fileWriter != null) {
                    fileWriter.append(log);
                    // Flushed after each line, so written lines are on disk even if the writer is
                    // never closed.
                    fileWriter.flush();
                }
            } catch (Exception ignored) {
            }
        }
    }
    public static void log(String data, Context context, boolean debug, boolean writeToFile) {
        writeLog(data, System.currentTimeMillis(), context, debug, writeToFile);
    }
    /**
     * Reports a test run by whether one known test class can be loaded.
     */
    public static boolean isRunningTest() {
        try {
            Class.forName("au.com.melmeren.point.net.engine.EvaluationEngineCheckInFencesTest");
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        }
    }
}
