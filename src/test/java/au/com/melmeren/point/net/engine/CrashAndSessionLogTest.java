/*
 * Tests the uncaught-exception handler that the SDK puts in front of the existing default handler,
 * and the session log file. setUp installs a recording handler before the SDK starts, so
 * everything the SDK's handler passes on lands in handedOn. crash() builds exceptions with one
 * stack frame whose class decides whether the crash is treated as coming from the SDK or from the
 * app. uncaught() calls whatever default handler is current. network() then releases the
 * DataLogWorker work so the post reaches the stub server. tearDown restores the earlier handler.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import au.com.melmeren.application.model.point.PointRequest;
import au.com.melmeren.point.SdkTestSupport;
import au.com.melmeren.point.data.MoshiProvider;
import au.com.melmeren.stubserver.PointServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's crash handler, installed when the SDK starts, and the session log file. */
@RunWith(RobolectricTestRunner.class)
public class CrashAndSessionLogTest {

    private SdkTestSupport sdk;
    /**
     * The previous default handler is restored in tearDown, so threads in later tests no longer
     * report into this list.
     */
    private Thread.UncaughtExceptionHandler original;
    /** What reached the handler that the app had installed before the SDK (other tests' threads too). */
    private final List<Throwable> handedOn = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        original = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is installed before the SDK exists, so the SDK's handler finds it as the
        // one to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        sdk.close();
    }

    private static Throwable crash(String className, String message) {
        Throwable e = new IllegalStateException(message);
        // With a single frame, the only origin the handler can see is the given class name.
        e.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "run", "X.java", 1)});
        return e;
    }

    private void uncaught(Throwable e) {
        // The current default handler is invoked directly on this thread instead of letting a
        // thread die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }

    /** Lets the data-log work run: it waits for a network. */
    private void network() throws Exception {
        // Data-log work is tagged with the worker's class name, and each such entry has its
        // network constraint released.
        for (WorkInfo info : WorkManager.getInstance(sdk.context).getWorkInfosByTag(DataLogWorker.class.getName()).get()) {
            WorkManagerTestInitHelper.getTestDriver(sdk.context).setAllConstraintsMet(info.getId());
        }
    }

    private String sessionLog() throws Exception {
        File[] files = new File(sdk.context.getExternalFilesDir(null), "bluelogs").listFiles();
        // Null means no session log file was written.
        if (files == null || files.length == 0) return null;
        assertEquals(1, files.length);
        // There must be exactly one file, and its name must end with the install ref, the device
        // model with spaces removed, and _SDKLog.csv.
        assertTrue(files[0].getName(), files[0].getName().endsWith(sdk.serviceManager().getInstallRef() + "_"
                + android.os.Build.MODEL.replace(" ", "") + "_SDKLog.csv"));
        return new String(Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void sdkCrashIsPostedAsDataLogWrittenToTheSessionLogAndHandedOn() throws Exception {
        String projectId = UUID.randomUUID().toString();
        // This copy of the fixture config has applicationLoggingEnabled switched on, so crashes in
        // this project also go to the session log.
        sdk.server.addProject(projectId, SdkTestSupport.fixture("remote-config.json")
                        .replace("\"applicationLoggingEnabled\": false", "\"applicationLoggingEnabled\": true"),
                SdkTestSupport.fixture("rule-set.json"));
        assertNull(sdk.initialize(projectId, sdk.server.globalConfigUrl()));
        Throwable e = crash("au.com.melmeren.point.net.engine.GeofenceEngine", "fence crash");

        uncaught(e);
        network();

        // A crash that is posted still reaches the earlier handler.
        assertTrue(handedOn.contains(e));
        String body = sdk.take(PointServer.DATA_LOGS);
        assertNotNull("no data log posted", body);
        assertTrue(body, body.contains("\"exceptionTraceLog\":\"java.lang.IllegalStateException: fence crash"));
        assertTrue(body, body.contains(projectId));
        // the entry reads back whole, with a platform other than the default
        PointRequest.DataLogRequest request = MoshiProvider.INSTANCE.getMoshi().adapter(PointRequest.DataLogRequest.class)
                .fromJson(body.replace("\"platform\":\"Android\"", "\"platform\":\"iOS\""));
        assertEquals("iOS", request.getRemoteDeviceDataLogEntry().getPlatform());
        String log = sessionLog();
        assertNotNull("no session log file", log);
        assertTrue(log, log.contains("java.lang.IllegalStateException: fence crash"));
    }

    @Test
    public void crashBeforeInitOrFromTheAppIsOnlyHandedOnAndLogDisabledByConfigWritesNoFile() throws Exception {
        sdk.serviceManager(); // the SDK installs its handler; without the server's URLs nothing is posted
        Throwable early = crash("au.com.melmeren.point.net.engine.GeofenceEngine", "early crash");
        // Before initialize there are no server URLs, so this crash is only passed on.
        uncaught(early);
        assertNull(sdk.initialize());
        Throwable app = crash("com.example.app.MainActivity", "app crash");

        uncaught(app);
        network();

        assertTrue(handedOn.containsAll(List.of(early, app)));
        // No data-log work exists at all, so neither the early crash nor the app-class crash
        // enqueued a post.
        assertTrue(WorkManager.getInstance(sdk.context).getWorkInfosByTag(DataLogWorker.class.getName()).get().isEmpty());

        // an SDK crash is still posted, but the remote config keeps the log off
        uncaught(crash("au.com.melmeren.point.net.engine.TempoManager", "tempo crash"));
        network();
        String body = sdk.take(PointServer.DATA_LOGS);
        assertNotNull(body);
        assertTrue(body, body.contains("tempo crash"));
        assertNull(sessionLog());
        // The zero-wait take shows that exactly one data log was posted.
        assertNull(sdk.server.take(PointServer.DATA_LOGS, 0, TimeUnit.MILLISECONDS));
    }
}
