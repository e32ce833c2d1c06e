/*
 * Checks the React Native package that exposes the bridge module, and a helper that turns a React
 * map into plain Java values. The package creates two native modules, the second being the private
 * bridge that the first holds. It answers a lookup by name only for the name it lists in its
 * module infos. The helper converts nested maps and arrays, keeps null values under their keys,
 * and refuses a value of an unknown type, naming its key in the message.
 */
package com.dynatrace.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DynatraceReactPackageTest {

    /**
     * A React context built over the Robolectric application, which the package needs in order to
     * create modules.
     */
    private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    private final DynatraceReactPackage reactPackage = new DynatraceReactPackage();

    @Test
    public void createNativeModulesSharesThePrivateBridge() {
        List<NativeModule> modules = reactPackage.createNativeModules(context);

        assertEquals(2, modules.size());
        DynatraceRNBridge bridge = (DynatraceRNBridge) modules.get(0);
        assertEquals("DynatraceBridge", bridge.getName());
        // The second module is the very object the bridge holds, not an equal copy.
        assertSame(modules.get(1), bridge.privateBridge);
    }

    @Test
    public void getModuleAnswersOnlyTheListedBridge() {
        assertTrue(reactPackage.getReactModuleInfoProvider().getReactModuleInfos().containsKey("DynatraceBridge"));
        NativeModule module = reactPackage.getModule("DynatraceBridge", context);
        assertEquals("DynatraceBridge", module.getName());
        assertTrue(((DynatraceRNBridge) module).privateBridge instanceof PrivateDTBridge);
        // A name the package does not list gives null rather than an exception.
        assertNull(reactPackage.getModule("Other", context));
    }

    @Test
    public void toHashMapConvertsNestedValues() {
        JavaOnlyMap map = JavaOnlyMap.of(
                "count", 3,
                "name", "a",
                "flag", true,
                "missing", null,
                "inner", JavaOnlyMap.of("n", 1.5),
                "list", JavaOnlyArray.of(2, JavaOnlyArray.of("x"), JavaOnlyMap.of("k", false), null));

        HashMap<String, Object> result = DynatraceUtils.toHashMap(map);

        // Numbers come out as doubles: the integer 3 reads as 3.0, and the 2 in the list reads as
        // 2.0.
        assertEquals(3.0, result.get("count"));
        assertEquals("a", result.get("name"));
        assertEquals(true, result.get("flag"));
        // A null value keeps its key, so containsKey and get tell a present null apart from an
        // absent key.
        assertTrue(result.containsKey("missing"));
        assertNull(result.get("missing"));
        assertEquals(Map.of("n", 1.5), result.get("inner"));
        assertEquals(Arrays.asList(2.0, List.of("x"), Map.of("k", false), null), result.get("list"));
    }

    @Test
    public void toHashMapRejectsAnUnsupportedValue() {
        JavaOnlyMap map = JavaOnlyMap.of("ok", 1, "bad", new Object());

        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> DynatraceUtils.toHashMap(map));
        // Passing the message as the assertion text shows it if the key check fails.
        assertTrue(error.getMessage(), error.getMessage().contains("bad"));
    }
}
