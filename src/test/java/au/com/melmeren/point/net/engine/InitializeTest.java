package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Test
    public void globalConfigUrlWhereNothingAnswersReportsAnErrorAndLeavesTheSdkUninitialised() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AtomicReference<BDError> result = new AtomicReference<>();
        ServiceManager serviceManager = ServiceManager.getInstance(context);
        serviceManager.initialize("6c5b5a1e-1f53-4f0e-9b1a-2f0d1c3e4a5b", "http://127.0.0.1:" + port + "/",
                result::set);

        long end = System.currentTimeMillis() + 15_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(result.get());
        assertFalse(serviceManager.isBluedotServiceInitialized());
    }
}
