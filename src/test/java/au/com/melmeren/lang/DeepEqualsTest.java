/*
 * Tests what DeepEquals is expected to do: lists, sets and maps compare element by element,
 * numbers of different boxed types match when their values are equal, nesting is followed, and
 * self-referencing lists still get an answer.
 */
package au.com.melmeren.lang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DeepEqualsTest {

    @Test
    public void numbersOfDifferentTypesCompareByValue() {
        assertTrue(DeepEquals.listsEqual(Arrays.asList(1, 2L), Arrays.asList(1.0, 2)));
        assertTrue(DeepEquals.setsEqual(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(Arrays.asList(1L, 2L))));
        assertTrue(DeepEquals.mapsEqual(Collections.singletonMap(1, "a"), Collections.singletonMap(1L, "a")));
        // Equal keys are not enough; the mapped values must match too.
        assertFalse(DeepEquals.mapsEqual(Collections.singletonMap(1, "a"), Collections.singletonMap(1L, "b")));
        // Lists are ordered, so the same elements in swapped positions differ.
        assertFalse(DeepEquals.listsEqual(Arrays.asList(1, 2), Arrays.asList(2, 1)));
        // Plain equals does not cross number types
        assertFalse(DeepEquals.deepEquals(1, 1L));
    }

    @Test
    public void nestedCollectionsCompareDeeply() {
        Map<String, Object> first = new HashMap<>();
        first.put("fences", Arrays.asList(new HashSet<>(Arrays.asList(1, 2)), "x"));
        Map<String, Object> second = new HashMap<>();
        second.put("fences", Arrays.asList(new HashSet<>(Arrays.asList(2L, 1L)), "x"));
        // The inner sets hold Integer on one side and Long on the other, in a different order, yet
        // they compare equal.
        assertTrue(DeepEquals.mapsEqual(first, second));

        second.put("fences", Arrays.asList(new HashSet<>(Arrays.asList(2L, 3L)), "x"));
        assertFalse(DeepEquals.mapsEqual(first, second));
        // A null set is not equal to an empty one.
        assertFalse(DeepEquals.setsEqual(null, new HashSet<>()));
    }

    @Test
    public void cyclicListsEndAndCompare() {
        List<Object> first = new ArrayList<>();
        first.add("a");
        // Each list contains itself, so the comparison has to stop recursing instead of
        // overflowing the stack.
        first.add(first);
        List<Object> second = new ArrayList<>();
        second.add("a");
        second.add(second);
        assertTrue(DeepEquals.listsEqual(first, second));

        second.set(0, "b");
        assertFalse(DeepEquals.listsEqual(first, second));
    }
}
