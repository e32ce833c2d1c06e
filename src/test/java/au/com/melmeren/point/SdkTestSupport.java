/*
 * Per-test fixture that resets the SDK's static state, prepares WorkManager and ThreeTen on the
 * Robolectric application, starts a stub server with the default project, and offers polling
 * helpers. The constructor and close bracket each test, and both call dropSingletons. waitFor
 * underlies take and initialize: it keeps idling the main looper, so posted callbacks and
 * broadcasts run between condition checks.
 */
package au.com.melmeren.point;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import au.com.melmeren.point.net.engine.BDError;
import au.com.melmeren.point.net.engine.ServiceManager;
import au.com.melmeren.stubserver.PointServer;

import com.jakewharton.threetenabp.AndroidThreeTen;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What SDK tests share: the Robolectric application with WorkManager (synchronous executor) and
 * ThreeTen set up, a started {@link PointServer} serving {@link #PROJECT_ID} with the fixtures
 * under src/test/resources/fixtures, and a way to initialise the SDK against it.
 * <pre>
 * &#64;Before public void setUp() throws IOException { sdk = new SdkTestSupport(); }
 * &#64;After public void tearDown() { sdk.close(); }
 * </pre>
 * {@link #close()} stops the server and drops the SDK's singletons, which keep the first caller's
 * context (Robolectric gives each test a new application): the SDK has no way to drop them itself.
 * Room databases are left open: closing one while the SDK opens it on another thread deadlocks.
 */
public final class SdkTestSupport implements AutoCloseable {

    /**
     * Fixed project id: the constructor registers the fixtures under it, and the no-argument
     * initialize uses it.
     */
    public static final String PROJECT_ID = "6c5b5a1e-1f53-4f0e-9b1a-2f0d1c3e4a5b";
    /**
     * Fifteen-second bound used by take, initialize and the tests' own waits.
     */
    public static final long TIMEOUT_MS = 15_000;

    /** Classes whose static fields hold an SDK singleton, its context or its cached state. */
    private static final String[] SINGLETONS = {
            "au.com.melmeren.point.net.engine.ServiceManager",
            "au.com.melmeren.point.net.engine.ServiceManagerWorker",
            "au.com.melmeren.point.net.engine.SdkPreferences",
            "au.com.melmeren.point.net.engine.RemoteConfigCache",
            "au.com.melmeren.point.net.engine.PointDatabase",
            "au.com.melmeren.point.data.RainbowNotificationsDb",
            "au.com.melmeren.point.net.engine.SessionManager",
            "au.com.melmeren.point.net.engine.ControlEngine",
            "au.com.melmeren.point.net.engine.LocationTracker",
            "au.com.melmeren.point.net.engine.PageEngine",
            "au.com.melmeren.point.net.engine.GeofenceEngine",
            "au.com.melmeren.point.net.engine.CheckoutEngine",
            "au.com.melmeren.point.net.engine.MotionDetector",
            "au.com.melmeren.point.net.engine.FenceChangeTracker",
            "au.com.melmeren.point.net.engine.SessionLog",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager",
    };

    public final Context context;
    public final PointServer server;

    public SdkTestSupport() throws IOException {
        // work that the last test left running (a reply being handled, a log line) may have built
        // singletons again since its close: it is given a moment to end, then they are dropped
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs before the application is fetched and configured, so no state left by the previous
        // test carries into this test's setup.
        dropSingletons();
        context = RuntimeEnvironment.getApplication();
        // Robolectric may hand the first test of a class the last test's external files (where
        // the SDK caches its remote config)
        delete(context.getExternalFilesDir(null));
        // A SynchronousExecutor runs work on the thread that hands it over; WorkManager's test
        // instance has to be set up before the SDK first asks for WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG)
                .setExecutor(new SynchronousExecutor())
                .build());
        AndroidThreeTen.init(context);
        server = new PointServer().start();
        server.addProject(PROJECT_ID, fixture("remote-config.json"), fixture("rule-set.json"));
    }

    /**
     * Empties a directory tree depth-first but keeps the root. Each child is emptied before its
     * own delete, because File.delete fails on a non-empty directory, and listFiles returns null
     * for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }

    /** A file under src/test/resources/fixtures. */
    public static String fixture(String name) {
        // The leading slash makes the resource path absolute on the classpath; a missing resource
        // throws IllegalArgumentException, and a read error throws IllegalStateException.
        try (InputStream in = SdkTestSupport.class.getResourceAsStream("/fixtures/" + name)) {
            if (in == null) throw new IllegalArgumentException("no fixture " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds; false if the timeout passes first. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // The condition is checked after each idle and before the deadline test, so it is checked
        // at least once even when timeoutMs is 0; the loop sleeps 10 ms between checks.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling runs everything already posted to the main looper, such as local broadcasts
            // and listener callbacks, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * The next body that the server recorded under the key (e.g. {@link PointServer#NOTIFICATIONS}),
     * idling the main looper while waiting; null if none came in time.
     */
    public String take(String key) {
        AtomicReference<String> body = new AtomicReference<>();
        waitFor(() -> {
            try {
                // A zero timeout makes each poll non-blocking, so the main looper keeps being
                // idled between polls; after an interrupt, the next sleep in waitFor ends the wait
                // with null.
                body.set(server.take(key, 0, TimeUnit.MILLISECONDS));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return body.get() != null;
        }, TIMEOUT_MS);
        return body.get();
    }

    public ServiceManager serviceManager() {
        // Looked up on each call rather than cached here, so after dropSingletons the next call
        // goes through ServiceManager.getInstance again.
        return ServiceManager.getInstance(context);
    }

    /** Initialises the SDK with {@link #PROJECT_ID} against the server; see {@link #initialize(String, String)}. */
    public BDError initialize() {
        return initialize(PROJECT_ID, server.globalConfigUrl());
    }

    /**
     * Calls ServiceManager.initialize and waits for its listener: the error it got, or null for
     * success. Fails if the listener is not answered in time.
     */
    public BDError initialize(String projectId, String globalConfigUrl) {
        // The flag tells a success, which answers with null, apart from no answer at all; the
        // error reference alone could not.
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<BDError> error = new AtomicReference<>();
        serviceManager().initialize(projectId, globalConfigUrl, e -> {
            error.set(e);
            answered.set(true);
        });
        if (!waitFor(answered::get, TIMEOUT_MS)) throw new AssertionError("initialize was not answered");
        return error.get();
    }

    /** Stops the server and drops the SDK's singletons so that the next test builds them anew. */
    @Override
    public void close() {
        server.stop();
        // lets the SDK's threads finish first, so that none sets a singleton again after the drop
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("au.com.melmeren.point"))), 3000);
        // Runs even when the 3-second wait above timed out; that wait's prefix match also counts
        // test classes in the same package, and it skips the current thread so this thread's own
        // frames do not keep it waiting.
        dropSingletons();
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    /**
     * Drops the SDK's singletons and in-memory state, as a new process would start; what the SDK
     * stored in files, preferences and databases stays.
     */
    public static void dropSingletons() {
        // Class.forName loads and initialises each listed class, so its static initialiser runs
        // even if the test never used it; a missing class throws, wrapped in
        // IllegalStateException.
        for (String name : SINGLETONS) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Static finals are skipped because reflection cannot reassign them, and
                    // instance fields go away with the singleton object that holds them.
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
                    field.setAccessible(true);
                    // Boolean flags go back to false, while other primitives such as int or long
                    // counters keep their values.
                    if (field.getType() == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (!field.getType().isPrimitive()) {
                        Object value = field.get(null);
                        // A Closeable value is closed before its reference is cleared, and an
                        // IOException from close aborts the reset.
                        if (value instanceof Closeable) ((Closeable) value).close();
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
