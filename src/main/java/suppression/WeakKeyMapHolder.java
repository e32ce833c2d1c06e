/*
 * Holds the shared state for weak-keyed suppression tracking: a concurrent map from identity weak
 * references to lists of suppressed exceptions, plus the queue that reports which keys have been
 * collected.
 */
package suppression;

import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class WeakKeyMapHolder {
    /**
     * Maps identity-based weak references of suppressing exceptions to the exceptions they suppress.
     */
    public final ConcurrentHashMap<IdentityWeakReference, List<Throwable>> suppressedMap;
    public final ReferenceQueue<Throwable> referenceQueue;

    /**
     * Whatever the mode, the map starts with capacity 16, load factor 0.75 and concurrency level
     * 10.
     */
    public WeakKeyMapHolder(int mode) {
        if (mode != 1) {
            suppressedMap = new ConcurrentHashMap<IdentityWeakReference, List<Throwable>>(16, /* load */ 0.75f, /* concurrency */ 10);
            referenceQueue = new ReferenceQueue<Throwable>();
            return;
        }
        suppressedMap = new ConcurrentHashMap<IdentityWeakReference, List<Throwable>>(16, /* load */ 0.75f, /* concurrency */ 10);
        referenceQueue = new ReferenceQueue<Throwable>();
    }
}
