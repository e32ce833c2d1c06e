/*
 * Base for hash computations that may reach the same object again while hashing it. Subclasses
 * supply hashValue. Callers construct one around a value and call recursiveHash, which records it
 * in a per-thread set while hashValue runs. A nested recursiveHash for the identical value
 * reference finds that record and contributes 0 instead of recursing, so a self-containing
 * structure still yields a finite hash.
 */
package au.com.melmeren.lang;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class RecursionSafeHashCode
{
    // Per-thread set of hash computations in progress, used to stop endless recursion on cyclic structures.
    private static ThreadLocal visitingHashes = new ThreadLocal();


    // --------------------------------------------------
    //  Fields
    // --------------------------------------------------

    public final Object value;


    // --------------------------------------------------
    //  Visiting methods
    // --------------------------------------------------

    private static Set visitingSet()
    {
        Set result = (Set) visitingHashes.get();
        if (result == null) {
            result = new HashSet();
            visitingHashes.set(result);
        }
        return result;
    }

    public abstract int hashValue(Object value);

    public int recursiveHash()
    {
        // Matching is by reference through sameValue, so an equal but distinct object is hashed
        // normally. Only a repeat of the very same value returns 0.
        if (this.isVisiting(this)) {
            return 0;
        }
        else {
            Set visitingSet = visitingSet();
            visitingSet.add(this);
            int result = hashValue(this.value);
            visitingSet.remove(this);
            // Removing the empty set leaves no per-thread state once the outermost hash returns.
            if (visitingSet.size() == 0) {
                visitingHashes.remove();
            }
            return result;
        }
    }

    private boolean sameValue(RecursionSafeHashCode other)
    {
        return this.value == other.value;
    }

    private static boolean isVisiting(RecursionSafeHashCode computation)
    {
        for (Iterator it = visitingSet().iterator(); it.hasNext();)
        {
            if (((RecursionSafeHashCode) it.next()).sameValue(computation))
            {
                return true;
            }
        }

        return false;
    }


    // --------------------------------------------------
    //  Object identity methods
    // --------------------------------------------------

    public RecursionSafeHashCode(Object value)
    {
        this.value = value;
    }

    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (other == null || !other.getClass().equals(getClass()))
        {
            return false;
        }
        else
        {
            return ((RecursionSafeHashCode) other).sameValue(this);
        }
    }
}
