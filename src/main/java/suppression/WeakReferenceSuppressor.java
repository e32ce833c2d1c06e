package suppression;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;

/**
 * Records suppressed exceptions in a map keyed by weak, identity-based references to the
 * suppressing exception, so the map does not keep that exception alive. Entries of collected
 * exceptions are removed on the next call.
 */
public final class WeakReferenceSuppressor extends throwables.SuppressionStrategy {

    @Override
    public final void suppress(final Throwable key, Throwable value) {
        // This runs before the null check, so a null key with a null value throws
        // IllegalArgumentException.
        if (value == key) {
            throw new IllegalArgumentException("Self suppression is not allowed.", value);
        }
        if (value == null) {
            throw new NullPointerException("The suppressed exception cannot be null.");
        }
        final WeakKeyMapHolder map = store;
        final ReferenceQueue<Throwable> refQueue = map.referenceQueue;
        Reference<? extends Throwable> reference;
        while ((reference = refQueue.poll()) != null) {
            map.suppressedMap.remove(reference);
        }
        // This key is only for lookup and has no queue; only the reference actually stored is
        // registered for purging.
        final IdentityWeakReference weakKey = new IdentityWeakReference(key, null);
        List<Throwable> values = map.suppressedMap.get(weakKey);
        if (values == null) {
            values = new Vector<Throwable>(2);
            // putIfAbsent settles racing first suppressions of one key; the losing thread appends
            // to the winning list.
            final List<Throwable> existing = map.suppressedMap.putIfAbsent(
                    new IdentityWeakReference(key, refQueue), values);
            if (existing != null) {
                values = existing;
            }
        }
        values.add(value);
    }

    public final WeakKeyMapHolder store = new WeakKeyMapHolder(0);
}
