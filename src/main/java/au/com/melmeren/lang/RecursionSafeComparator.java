/*
 * Base for pairwise comparisons that may recurse into the same pair again, as with a list that
 * contains itself. Subclasses supply compare. Callers build one with the two values and call
 * pairEquals, which handles identity and nulls and then records the comparator in a per-thread set
 * while compare runs. A nested pairEquals on the same two references, in either order, finds that
 * record and returns true instead of recursing, so a cycle counts as equal unless some other part
 * differs.
 */
package au.com.melmeren.lang;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class RecursionSafeComparator
{
    // Per-thread set of comparisons in progress, used to stop endless recursion on cyclic structures.
    private static ThreadLocal visitingPairs = new ThreadLocal();


    // --------------------------------------------------
    //  Fields
    // --------------------------------------------------

    public final Object first;
    public final Object second;


    // --------------------------------------------------
    //  Visiting methods
    // --------------------------------------------------

    private static Set visitingSet()
    {
        Set result = (Set) visitingPairs.get();
        if (result == null) {
            result = new HashSet();
            visitingPairs.set(result);
        }
        return result;
    }

    public abstract boolean compare(Object first, Object second);

    public boolean pairEquals()
    {
        if (first == second)
        {
            return true;
        }
        else
        {
            if (first == null ^ second == null)
            {
                return false;
            }
            else
            {
                if (first == null)
                {
                    return true;
                }
                else
                {
                    // A match here means this pair is already being compared further up the same
                    // thread's stack. Answering true lets that outer comparison decide the result.
                    if (this.isVisiting(this)) {
                        return true;
                    }
                    else {
                        Set visitingSet = visitingSet();
                        visitingSet.add(this);
                        boolean result = compare(this.first, this.second);
                        visitingSet.remove(this);
                        // Dropping the set once it is empty leaves no per-thread state behind
                        // after the outermost comparison finishes.
                        if (visitingSet.size() == 0) {
                            visitingPairs.remove();
                        }
                        return result;
                    }
                }
            }
        }
    }

    private boolean fieldsMatch(RecursionSafeComparator other)
    {
        // Matches by reference, not by equals, and ignores order, so comparing (a, b) also blocks
        // a nested (b, a).
        return first == other.first && second == other.second || second == other.first && first == other.second;
    }

    private static boolean isVisiting(RecursionSafeComparator comparator)
    {
        for (Iterator it = visitingSet().iterator(); it.hasNext();)
        {
            if (((RecursionSafeComparator) it.next()).fieldsMatch(comparator))
            {
                return true;
            }
        }

        return false;
    }


    // --------------------------------------------------
    //  Object identity methods
    // --------------------------------------------------

    public RecursionSafeComparator(Object first, Object second)
    {
        this.first = first;
        this.second = second;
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
            return ((RecursionSafeComparator) other).fieldsMatch(this);
        }
    }
}
