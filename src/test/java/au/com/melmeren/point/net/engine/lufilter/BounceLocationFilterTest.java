/*
 * Unit tests for BounceLocationFilter, using synthetic fixes set out in metres on a local
 * east/north grid. Each test feeds a short track in time order, and each accepted or bounced fix
 * becomes the comparison point for the next one. The tests check the accept result, the
 * AccuracyStatus, the debug tag, and the speed, distance and bearing derived from the previous
 * fix.
 */
package au.com.melmeren.point.net.engine.lufilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The filter that drops high-accuracy fixes which bounce away from the track. */
public class BounceLocationFilterTest {

    /**
     * Degrees per metre on a sphere of radius 6371000 m, which is 180 / (R·π), or about 9e-6.
     */
    private static final double METRE = 180 / (6371000 * Math.PI);
    private final BounceLocationFilter filter = new BounceLocationFilter();

    /** A fix {@code eastMetres} east and {@code northMetres} north of (-37, 145), 10 m accuracy. */
    private static FilteredLocation fix(long seconds, double eastMetres, double northMetres) {
        // Longitude degrees shrink with latitude, so the east offset is divided by cos(-37°),
        // about 0.799. At that factor, 50 m east is about 5.6e-4 degrees.
        double lat = -37 + northMetres * METRE;
        return new FilteredLocation(seconds * 1000, lat, 145 + eastMetres * METRE / Math.cos(Math.toRadians(-37)),
                10f, "gps");
    }

    @Test
    public void firstAccurateFixHasNothingToCompareWithAndBounces() {
        FilteredLocation first = fix(0, 0, 0);
        assertFalse(filter.accept(first));
        assertEquals(AccuracyStatus.HighAccuracyBounce, first.getAccuracyStatus());
        assertEquals("noLAL", first.getDebugTag());
    }

    @Test
    public void lowAccuracyFixPassesButIsNoReference() {
        FilteredLocation coarse = new FilteredLocation(0, -37, 145, 100f, "network");
        assertTrue(filter.accept(coarse));
        assertEquals(AccuracyStatus.LowAccuracy, coarse.getAccuracyStatus());
        // Even after the coarse fix, a 10 m fix still finds nothing to compare with and bounces.
        assertFalse(filter.accept(fix(5, 0, 0)));
    }

    @Test
    public void steadyTrackIsReliableWithSpeedAndBearingFromThePreviousFix() {
        filter.accept(fix(0, 0, 0));
        // It lies 50 m east of the first fix and 5 s after it, so it is compared against the
        // bounced first fix.
        FilteredLocation second = fix(5, 50, 0);
        assertTrue(filter.accept(second));
        assertEquals(AccuracyStatus.HighAccuracyReliable, second.getAccuracyStatus());
        // its predecessor was a bounce, so nothing derived from it is kept
        assertEquals(-1, second.getSpeed(), 0);

        FilteredLocation third = fix(10, 100, 0);
        assertTrue(filter.accept(third));
        // It is 50 m east of the second fix after 5 s, giving 10 m/s with a bearing of 90°, due
        // east.
        assertEquals(10, third.getSpeed(), 0.01);
        assertEquals(50, third.getDistance(), 0.01);
        assertEquals(90, third.getInitialBearing(), 0.1);
    }

    @Test
    public void jumpTooFarAndFastBounces() {
        filter.accept(fix(0, 0, 0));
        filter.accept(fix(5, 0, 50));
        // It is 500 m north of the previous fix after 5 s, which is 100 m/s.
        FilteredLocation jump = fix(10, 0, 550);
        assertFalse(filter.accept(jump));
        assertTrue(jump.getDebugTag(), jump.getDebugTag().endsWith(">_DS__"));
        assertEquals(-1, jump.getSpeed(), 0);
    }

    @Test
    public void turningBackBounces() {
        filter.accept(fix(0, 0, 0));
        filter.accept(fix(5, 0, 50));
        filter.accept(fix(10, 0, 100));
        // After two legs heading north, this fix heads south, reversing the bearing.
        FilteredLocation back = fix(15, 0, 50);
        assertFalse(filter.accept(back));
        assertTrue(back.getDebugTag(), back.getDebugTag().endsWith(">____B"));
    }

    @Test
    public void staleFixBounces() {
        filter.accept(fix(0, 0, 0));
        // It arrives 16 s after the only earlier fix, and the tag suffix shows that the time check
        // rejected it.
        FilteredLocation late = fix(16, 0, 10);
        assertFalse(filter.accept(late));
        assertTrue(late.getDebugTag(), late.getDebugTag().endsWith(">T____"));
    }
}
