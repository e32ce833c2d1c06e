/*
 * Structural equality helpers that compare sets, lists and maps by content, nested to any depth,
 * and numbers by their double value. deepEqualsValue picks the comparison from the runtime types
 * of both values and calls setsEqual, listsEqual or mapsEqual, which in turn call deepEqualsValue
 * on elements, keys and values. Those three wrap their work in RecursionSafeComparator, whose
 * per-thread record of pairs in progress lets a structure that contains itself be compared without
 * endless recursion.
 */
package au.com.melmeren.lang;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DeepEquals
{
    /**
     * pairEquals settles identical references and nulls before compare runs, so first is never
     * null there. Beyond that this is plain equals, with no special handling of collections or
     * numbers.
     */
    public static boolean deepEquals(Object first, Object second)
    {
        return new RecursionSafeComparator(first, second)
        {
            public boolean compare(Object first, Object second)
            {
                return first.equals(second);
            }
        }.pairEquals();
    }

    /**
     * Compares element by element in iteration order using plain equals, with no deep or numeric
     * matching and no cycle guard, so the result depends on both collections' iteration order.
     * Both arguments must be non-null, since toArray is called on each.
     */
    public static boolean collectionsEqual(Collection first, Collection second)
    {
        Object firstArray[] = first.toArray();
        Object secondArray[] = second.toArray();
        if (firstArray.length != secondArray.length)
        {
            return false;
        }
        for (int index = 0; index < firstArray.length; index++)
        {
            if (!safeEquals(firstArray[index], secondArray[index]))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists match when sizes agree and each position holds deep-equal values, so [1, 2] equals
     * [1L, 2.0]. Order matters, so [1, 2] and [2, 1] differ.
     */
    public static boolean listsEqual(List first, List second)
    {
        return (new RecursionSafeComparator(first, second) {

            public boolean compare(Object first, Object second)
            {
                return listElementsEqual((List) first, (List) second);
            }

            protected boolean listElementsEqual(List firstList, List secondList)
            {
                if (firstList.size() != secondList.size())
                {
                    return false;
                }
                for (int index = 0; index < firstList.size(); index++)
                {
                    if (!deepEqualsValue(firstList.get(index), secondList.get(index)))
                    {
                        return false;
                    }
                }

                return true;
            }
        }).pairEquals();
    }

    public static boolean mapsEqual(Map first, Map second)
    {
        return (new RecursionSafeComparator(first, second) {

            public boolean compare(Object first, Object second)
            {
                return mapEntriesEqual((Map) first, (Map) second);
            }

            // Each entry scans the whole second map, so the cost grows with the product of the
            // sizes. Keys match by deepEqualsValue, so Integer 1 finds Long 1L. Every entry of the
            // second map must be matched too, so one of its entries cannot stand for two.
            protected boolean mapEntriesEqual(Map firstMap, Map secondMap)
            {
                if (firstMap.size() != secondMap.size())
                {
                    return false;
                }
                // Removal from this copy finds an entry by Map.Entry equals, which compares key
                // and value with plain equals.
                HashSet unmatchedEntries = new HashSet(secondMap.entrySet());
                for (java.util.Map.Entry entry : (Set<java.util.Map.Entry>)firstMap.entrySet())
                {
                    boolean foundMatch = false;
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    Object otherKey;
                    Object otherValue;
                    for (Iterator it2 = secondMap.entrySet().iterator(); it2.hasNext();)
                    {
                        java.util.Map.Entry nextEntry = (java.util.Map.Entry)it2.next();
                        otherKey = nextEntry.getKey();
                        otherValue = nextEntry.getValue();
                        if (deepEqualsValue(key, otherKey))
                        {
                            // Any matching key may hold the matching value.
                            if (deepEqualsValue(value, otherValue))
                            {
                                foundMatch = true;
                                unmatchedEntries.remove(nextEntry);
                            }
                        }
                    }

                    if (!foundMatch)
                    {
                        return false;
                    }
                }

                return unmatchedEntries.isEmpty();
            }
        }).pairEquals();
    }

    /**
     * Two null sets are equal and exactly one null is unequal. A size mismatch returns false
     * before any comparator is built.
     */
    public static boolean setsEqual(Set first, Set second)
    {
        if (first == null && second == null)
        {
            return true;
        }
        if (first == null ^ second == null)
        {
            return false;
        }
        if (first.size() != second.size())
        {
            return false;
        }
        else
        {
            return (new RecursionSafeComparator(first, second) {

                public boolean compare(Object first, Object second)
                {
                    return setElementsEqual((Set)first, (Set)second);
                }

                protected boolean setElementsEqual(Set firstSet, Set secondSet)
                {
                    // Every element of the first set needs a deep-equal element and removes all
                    // of them from the copy. The sets match when the copy ends empty, for example
                    // {1, 2} against {1L, 2L}.
                    HashSet secondSetCopy = new HashSet(secondSet);
                    for (Iterator it1 = firstSet.iterator(); it1.hasNext();)
                    {
                        Object element = it1.next();
                        boolean found = false;
                        for (Iterator it2 = secondSet.iterator(); it2.hasNext();)
                        {
                            Object otherElement = it2.next();
                            if (deepEqualsValue(element, otherElement))
                            {
                                secondSetCopy.remove(otherElement);
                                found = true;
                            }
                        }
                        if (!found)
                        {
                            return false;
                        }

                    }

                    return secondSetCopy.isEmpty();
                }
            }).pairEquals();
        }
    }

    /**
     * Null-tolerant equals: two nulls are equal, one null is not, and otherwise the first value's
     * equals decides.
     */
    public static boolean safeEquals(Object first, Object second)
    {
        return (first == second) || (first != null && second != null && first.equals(second));
    }

    /**
     * Kinds are checked in the order set, list, map, number, and the deep form is used only when
     * both sides share a kind, so a Set against a List falls through to plain equals. Numbers
     * compare by doubleValue, so Integer 1, Long 1L and Double 1.0 are all equal.
     */
    public static boolean deepEqualsValue(Object first, Object second)
    {
        if ((first instanceof Set) && (second instanceof Set))
        {
            return setsEqual((Set)first, (Set)second);
        }
        if ((first instanceof List) && (second instanceof List))
        {
            return listsEqual((List)first, (List)second);
        }
        if ((first instanceof Map) && (second instanceof Map))
        {
            return mapsEqual((Map)first, (Map)second);
        }
        if ((first instanceof Number) && (second instanceof Number))
        {
            return ((Number)first).doubleValue() == ((Number)second).doubleValue();
        }
        else
        {
            // Two nulls match. A null first with a non-null second fails here, and a non-null
            // first defers to its own equals.
            return (first == null && second == null) || (first != null && first.equals(second));
        }
    }


}
