/*
 * Checks the callbacks that turn Android permission results into the words handed to a React
 * promise: granted, denied or never_ask_again. A result that is not a grant reads as denied while
 * the activity would still show a rationale, and as never_ask_again when it would not. The map
 * callback records one word per requested permission, in request order, and resolves the promise
 * with that map. Mockito stubs the activity, the promise and the map.
 */
package permissions;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.mockito.MockMakers;

public class PermissionCallbacksTest {
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String CAMERA = "android.permission.CAMERA";

    // One mock maker for every mock of the test: the map can only be mocked as a subclass
    private final Promise promise = mock(Promise.class, withSettings().mockMaker(MockMakers.SUBCLASS));
    private final PermissionAwareActivity activity = mock(PermissionAwareActivity.class, withSettings().mockMaker(MockMakers.SUBCLASS));

    @Test
    public void singlePermissionResolvesGrantedDeniedOrNeverAskAgain() {
        when(activity.shouldShowRequestPermissionRationale(FINE)).thenReturn(true);
        // 0 and -1 are Android's granted and denied result codes. With a rationale still to show,
        // the denial reads as denied.
        new PermissionResultCallback(promise, FINE).invoke(new int[]{0}, activity);
        new PermissionResultCallback(promise, FINE).invoke(new int[]{-1}, activity);
        verify(promise).resolve("granted");
        verify(promise).resolve("denied");

        Promise other = mock(Promise.class, withSettings().mockMaker(MockMakers.SUBCLASS));
        when(activity.shouldShowRequestPermissionRationale(CAMERA)).thenReturn(false);
        // An empty results array counts as not granted, and with no rationale to show, the answer
        // is never_ask_again.
        new PermissionResultCallback(other, CAMERA).invoke(new int[0], activity);
        verify(other).resolve("never_ask_again");
    }

    @Test
    public void mapOfSeveralPermissionsHoldsOneWordEach() throws Exception {
        when(activity.shouldShowRequestPermissionRationale(CAMERA)).thenReturn(false);
        // The real map needs React Native's native library, which a JVM lacks: mark the bridge as
        // loaded, and let a subclass of the map record what is put in it
        Field loaded = ReactBridge.class.getDeclaredField("sDidInit");
        loaded.setAccessible(true);
        // The field is static, so the target object is null; the change lasts for the rest of the
        // JVM's run.
        loaded.set(null, true);
        Map<Object, Object> words = new LinkedHashMap<>();
        // Every call on the mock goes through this answer: putString stores its key and value in
        // words, and anything else returns null.
        WritableNativeMap map = mock(WritableNativeMap.class, withSettings().mockMaker(MockMakers.SUBCLASS)
                .defaultAnswer(call -> call.getMethod().getName().equals("putString")
                        ? words.put(call.getArgument(0), call.getArgument(1)) : null));

        // Permissions and results pair by index: FINE with 0 and CAMERA with -1.
        new PermissionsMapCallback(new ArrayList<>(Arrays.asList(FINE, CAMERA)), map, promise)
                .invoke(new int[]{0, -1}, activity);
        // The LinkedHashMap keeps insertion order, so the string lists the permissions in the
        // order requested.
        assertEquals("{" + FINE + "=granted, " + CAMERA + "=never_ask_again}", words.toString());
        // The promise gets the same map object that was filled, not a copy.
        verify(promise).resolve(same(map));
    }
}
