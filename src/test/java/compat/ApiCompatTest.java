/*
 * Checks thin helpers over platform and map APIs: a spliterator over a collection, a map replace
 * that writes only existing keys, a call that hands a map view to a function, and ULocale builder
 * steps. Robolectric supplies the android.icu classes.
 */
package compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.icu.util.ULocale;

import com.rnmaps.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Spliterator;

@RunWith(RobolectricTestRunner.class)
public class ApiCompatTest {

    @Test
    public void spliteratorWalksTheWholeCollection() {
        Spliterator<?> spliterator = ApiCompat.spliteratorOf(List.of("a", "b", "c"));
        List<Object> seen = new ArrayList<>();

        // The size is exact for a list, so it reads 3 before any element is walked.
        assertEquals(3, spliterator.getExactSizeIfKnown());
        spliterator.forEachRemaining(seen::add);
        assertEquals(List.of("a", "b", "c"), seen);
    }

    @Test
    public void replaceValueWritesOnlyAnExistingKey() {
        Map<Object, Object> map = new HashMap<>(Map.of("k", "old"));
        HashMap<String, String> value = new HashMap<>(Map.of("x", "y"));

        ApiCompat.replaceValue(map, "k", value);
        // The absent key gets no entry, matching Map.replace rather than put.
        ApiCompat.replaceValue(map, "absent", value);

        assertSame(value, map.get("k"));
        assertEquals(1, map.size());
    }

    @Test
    public void applyToMapViewHandsTheViewToTheFunction() {
        MapView view = new MapView();
        List<Object> received = new ArrayList<>();

        ApiCompat.applyToMapView(v -> received.add(v), view);

        assertEquals(List.of(view), received);
    }

    @Test
    public void uLocaleBuilderTakesTagLocaleAndDropsExtensions() {
        ULocale.Builder builder = ApiCompat.newULocaleBuilder();
        ApiCompat.setLanguageTag(builder, "de-AT-u-ca-buddhist");
        assertEquals("buddhist", builder.build().getKeywordValue("calendar"));

        // Clearing extensions removes the calendar keyword along with the rest of the extension,
        // leaving only language and region.
        ApiCompat.clearExtensions(builder);
        assertEquals("de_AT", builder.build().toString());

        // setLocale replaces everything set so far, including the earlier tag.
        ApiCompat.setLocale(builder, ULocale.JAPAN);
        assertTrue(builder.build().equals(ULocale.JAPAN));
    }
}
