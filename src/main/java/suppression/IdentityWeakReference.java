/*
 * Wraps a Throwable in a weak reference whose equality and hash follow object identity, so it can
 * key a hash map without keeping the exception alive.
 */
package suppression;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A weak reference that uses identity for equality, allowing it to be stored inside hash
 * collections.
 */
public final class IdentityWeakReference extends WeakReference<Throwable> {
    public final int identityHash;

    public IdentityWeakReference(final Throwable referent, final ReferenceQueue<Throwable> queue) {
        super(referent, queue);
        if (referent == null) {
            throw new NullPointerException("The referent cannot be null");
        }
        // The hash is captured once, so it stays stable after the referent is collected and get()
        // returns null.
        identityHash = System.identityHashCode(referent);
    }

    @Override
    public final boolean equals(final Object object) {
        if (object == null || object.getClass() != IdentityWeakReference.class) {
            return false;
        }
        // This check lets a cleared reference still equal itself once get() returns null.
        if (this == object) {
            return true;
        }
        final IdentityWeakReference ref = (IdentityWeakReference) object;
        // Different identity hashes prove the referents differ, which skips the get() calls.
        if (identityHash != ref.identityHash) {
            return false;
        }
        final Object referent = get();
        return referent == ref.get();
    }

    @Override
    public final int hashCode() {
        return identityHash;
    }
}
