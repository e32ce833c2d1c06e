/*
 * Checks two ways to record one throwable as suppressed by another. The handler's mode decides
 * whether to record on the key's own suppressed list. The weak suppressor keeps its own map from
 * keys, held weakly and compared by identity, to the throwables recorded against them, so a key
 * that is collected takes its entry with it.
 */
package suppression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.List;

public class SuppressionTest {

    @Test
    public void handlerModeZeroIgnoresOtherModesRecordOnTheKey() {
        Throwable key = new RuntimeException("key");
        Throwable value = new IllegalStateException("value");

        new SuppressionHandler(0).suppress(key, value);
        // Mode 0 leaves the key untouched; mode 1 adds the value to the key's own suppressed
        // array.
        assertEquals(0, key.getSuppressed().length);

        new SuppressionHandler(1).suppress(key, value);
        assertArrayEquals(new Throwable[]{value}, key.getSuppressed());
    }

    @Test
    public void weakSuppressorRecordsPerKeyByIdentity() {
        WeakReferenceSuppressor suppressor = new WeakReferenceSuppressor();
        Throwable first = new RuntimeException("same");
        // Equal messages but separate objects, so only identity keeps their entries apart.
        Throwable second = new RuntimeException("same");
        Throwable a = new Error("a");
        Throwable b = new Error("b");
        Throwable c = new Error("c");

        suppressor.suppress(first, a);
        suppressor.suppress(second, b);
        suppressor.suppress(first, c);

        // A fresh reference to first, with no queue, finds first's entry, so the map matches
        // references by the object they point to. Entries keep the order in which values were
        // recorded.
        assertEquals(List.of(a, c), suppressor.store.suppressedMap.get(new IdentityWeakReference(first, null)));
        assertEquals(List.of(b), suppressor.store.suppressedMap.get(new IdentityWeakReference(second, null)));
    }

    @Test
    public void weakSuppressorRefusesSelfSuppressionAndNull() {
        WeakReferenceSuppressor suppressor = new WeakReferenceSuppressor();
        Throwable key = new RuntimeException();

        assertThrows(IllegalArgumentException.class, () -> suppressor.suppress(key, key));
        assertThrows(NullPointerException.class, () -> suppressor.suppress(key, null));
        // Neither refused call leaves an entry behind.
        assertEquals(0, suppressor.store.suppressedMap.size());
    }

    @Test
    public void weakSuppressorDropsEntriesOfCollectedKeys() throws InterruptedException {
        WeakReferenceSuppressor suppressor = new WeakReferenceSuppressor();
        suppressor.suppress(new RuntimeException("collected"), new Error());
        Throwable kept = new RuntimeException("kept");
        suppressor.suppress(kept, new Error());

        // Up to 50 rounds, each a collection request, a 20 ms pause and another call on kept,
        // about a second at most. The loop stops as soon as only one entry is left.
        for (int i = 0; i < 50 && suppressor.store.suppressedMap.size() != 1; i++) {
            System.gc();
            Thread.sleep(20);
            suppressor.suppress(kept, new Error());
        }

        assertEquals(1, suppressor.store.suppressedMap.size());
        // The one entry left refers to kept, so the collected key's entry is the one that went.
        assertSame(kept, suppressor.store.suppressedMap.keySet().iterator().next().get());
    }
}
