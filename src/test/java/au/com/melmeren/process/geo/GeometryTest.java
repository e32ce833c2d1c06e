/*
 * Tests BoundingBoxMetrics and the geometry types that the geofence engine tests fixes against.
 * The tests cover point and circle intersection, full containment, edge distance, a filtered
 * GeometryCollection, and GeoJSON input and output. Points are built as (latitude, longitude) and
 * circle radii are in metres. Offsets in degrees are turned into metres with DEGREE, which is
 * about 111195 m per degree, times cos(latitude) for longitude.
 */
package au.com.melmeren.process.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.point.net.engine.util.GeoJsonWriter;
import au.com.melmeren.process.geo.collection.GeometryCollection;
import au.com.melmeren.process.geo.json.GeoJsonType;
import au.com.melmeren.process.geo.metrics.BoundingBoxMetrics;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

/**
 * What the geofence engine asks of its fences: is the fix (a point, or the circle of its accuracy)
 * in the fence, wholly inside it, how far away; and the fence's GeoJSON in the session log.
 */
public class GeometryTest {

    /** Metres in one degree of latitude on the SDK's sphere. */
    private static final double DEGREE = 6371000 * Math.PI / 180;

    /**
     * The fixtures below are plain objects with no shared mutable state beyond the metrics
     * instance.
     */
    private final BoundingBoxMetrics metrics = new BoundingBoxMetrics();
    // lat 0..1, lon 0..1, its edges in the order A-B (lon 0), B-C (lat 1), C-D (lon 1), D-A (lat 0)
    private final Polygon square = new Polygon(Arrays.asList(
            new Point(0, 0), new Point(1, 0), new Point(1, 1), new Point(0, 1)));
    /**
     * It spans latitude 0..1 and longitude 0..1, the same area as the square.
     */
    private final BoundingBox box = new BoundingBox(1, 1, 0, 0);

    @Test
    public void pointInCircleIncludesTheRim() {
        Circle circle = new Circle(0, 0, 1000);
        // 999 m from the centre is inside the 1000 m rim and 1001 m is outside, so the rim itself
        // counts as inside.
        assertTrue(metrics.geometryIntersectsGeometry(circle, new Point(999 / DEGREE, 0)));
        assertFalse(metrics.geometryIntersectsGeometry(circle, new Point(1001 / DEGREE, 0)));
    }

    @Test
    public void pointInBoxCountsSouthWestEdgesOnly() {
        // The south-west corner and the inside are hits. Points on the north edge (latitude 1) and
        // the east edge (longitude 1) are not.
        assertTrue(metrics.geometryIntersectsGeometry(box, new Point(0, 0)));
        assertTrue(metrics.geometryIntersectsGeometry(box, new Point(0.5, 0.5)));
        assertFalse(metrics.geometryIntersectsGeometry(box, new Point(1, 0.5)));
        assertFalse(metrics.geometryIntersectsGeometry(box, new Point(0.5, 1)));
    }

    @Test
    public void pointInConcavePolygonFollowsTheOutline() {
        // An L: the north-east quarter of its bounding box is cut away
        Polygon ell = new Polygon(Arrays.asList(new Point(0, 0), new Point(0, 2), new Point(1, 2),
                new Point(1, 1), new Point(2, 1), new Point(2, 0)));
        assertTrue(metrics.geometryIntersectsGeometry(ell, new Point(0.5, 1.5)));
        assertTrue(metrics.geometryIntersectsGeometry(ell, new Point(1.5, 0.5)));
        // Falls in the cut-away quarter: it is inside the bounding box but outside the outline.
        assertFalse(metrics.geometryIntersectsGeometry(ell, new Point(1.5, 1.5)));
        // the same outline as an open line encloses nothing
        assertFalse(metrics.geometryIntersectsGeometry(new LineString(ell.getVertices()), new Point(0.5, 0.5)));
    }

    @Test
    public void fixCircleReachingABoxEdgeIntersectsTheBox() {
        // 0.005 degrees of longitude east of the box at latitude 0.5 is about 556 m
        assertTrue(metrics.geometryIntersectsGeometry(box, new Circle(0.5, 0.5, 10)));
        // The gap is 0.005·DEGREE·cos(0.5°), about 556 m, so a radius of 600 reaches the box and a
        // radius of 500 falls short.
        assertTrue(metrics.geometryIntersectsGeometry(box, new Circle(0.5, 1.005, 600)));
        assertFalse(metrics.geometryIntersectsGeometry(box, new Circle(0.5, 1.005, 500)));
    }

    @Test
    public void fixCircleNearTheClosingEdgeMeetsAPolygonButNotTheOpenLine() {
        // It sits about 556 m south of edge D-A. That is the edge joining the last vertex back to
        // the first, which only the polygon has.
        Circle fix = new Circle(-0.005, 0.5, 600);
        assertTrue(metrics.geometryIntersectsGeometry(square, new Circle(0.5, 0.5, 10)));
        assertTrue(metrics.geometryIntersectsGeometry(square, fix));
        assertFalse(metrics.geometryIntersectsGeometry(new LineString(square.getVertices()), fix));
        assertFalse(metrics.geometryIntersectsGeometry(square, new Circle(-0.005, 0.5, 500)));
    }

    @Test
    public void lowAccuracyFixMustLieWhollyInsideTheFence() {
        Circle small = new Circle(0.5, 0.5, 1000);
        Circle wide = new Circle(0.5, 0.5, 60000);
        // The box edges are 0.5 degrees (about 55.6 km) from the centre, so 1000 m fits and 60000
        // m does not.
        assertTrue(metrics.geometryContainsGeometry(box, small));
        assertFalse(metrics.geometryContainsGeometry(box, wide));
        assertTrue(metrics.geometryContainsGeometry(square, small));
        assertFalse(metrics.geometryContainsGeometry(square, wide));
        assertTrue(metrics.geometryContainsGeometry(new Circle(0.5, 0.5, 2000), small));
        // The centres are 0.01° of longitude apart, about 1112 m. Adding the 1000 m radius gives
        // more than 1500 m, so the small circle sticks out.
        assertFalse(metrics.geometryContainsGeometry(new Circle(0.5, 0.51, 1500), small));
    }

    @Test
    public void distanceFromPointToBoxIsToItsNearestEdge() {
        // One degree north of the box's north edge, so the distance is DEGREE metres to within 1
        // m. A point inside gives 0.
        assertEquals(DEGREE, metrics.distanceBetweenGeometries(new Point(2, 0.5), box), 1);
        assertEquals(0, metrics.distanceBetweenGeometries(new Point(0.5, 0.5), box), 0);
    }

    @Test
    public void distanceFromFenceToFixCircleIsTheGapLessTheRadius() {
        double gap = new Point(0.5, 1).getDistanceTo(new Point(0.5, 2));
        Circle fix = new Circle(0.5, 2, 1000);
        // The square's east edge lies at longitude 1, so the gap is measured from there. The fix's
        // radius is taken off, and a circular fence also loses its own 500 m.
        assertEquals(gap - 1000, metrics.distanceBetweenGeometries(square, fix), 1);
        assertEquals(gap - 1000, metrics.distanceBetweenGeometries(box, fix), 1);
        assertEquals(gap - 1000 - 500, metrics.distanceBetweenGeometries(new Circle(0.5, 1, 500), fix), 1);
        // The circle overlaps the edge by about 889 m, and the result is clamped at 0 rather than
        // going negative.
        assertEquals(0, metrics.distanceBetweenGeometries(square, new Circle(0.5, 1.001, 1000)), 0);
    }

    @Test
    public void collectionFindsOnlyActiveFencesAndTheNearestOfThem() {
        Circle near = new Circle(0.5, 0.5, 100000);
        Circle far = new Circle(0.5, 3, 1000);
        GeometryCollection fences = new GeometryCollection(metrics);
        fences.addAll(Arrays.asList(box, near, far));
        // The filter hides the box, so the box is never a hit and never the nearest, even though
        // it contains the first point.
        fences.setFilter(geometry -> geometry != box);

        Collection<?> hit = fences.findIntersecting(new Point(0.5, 0.5), null);
        assertEquals(Arrays.asList(near), hit);
        // 1.5 degrees of longitude, about 167 km, is beyond near's 100 km. far is 1 degree away
        // with a 1 km radius. With nothing hit, the result is null rather than an empty
        // collection.
        assertNull(fences.findIntersecting(new Point(0.5, 2), null));
        assertSame(far, fences.nearest(new Circle(0.5, 2.9, 10)));
        // near's rim is about 111 − 100 = 11 km away, while far's rim is about 166 km away.
        assertSame(near, fences.nearest(new Point(0.5, 1.5)));
    }

    @Test
    public void geoJsonNamesAPolygonAndALineTakesItsEndsFromNewCoordinates() {
        assertEquals(GeoJsonType.Polygon, square.getGeoJSONType());
        LineString line = new LineString(Arrays.asList(new Point(0, 0), new Point(1, 1)));
        // positions are [longitude, latitude]
        line.setGeoJSONCoordinates(Arrays.asList(Arrays.asList(3.0, 2.0), Arrays.asList(5.0, 4.0), Arrays.asList(7.0, 6.0)));
        // Each GeoJSON pair is [longitude, latitude], so [3, 2] becomes Point(2, 3). The line
        // takes all three new positions.
        assertEquals(new Point(2, 3), line.getStart());
        assertEquals(new Point(6, 7), line.getEnd());
        assertEquals(3, line.getVerticesSize());
    }

    @Test
    public void fenceGeoJsonClosesItsRing() {
        String polygon = GeoJsonWriter.toGeoJson(square, "zone-1", "Depot");
        // Vertices are written [longitude, latitude], and the ring repeats the first vertex to
        // close.
        assertTrue(polygon, polygon.contains("[0.0, 0.0],[0.0, 1.0],[1.0, 1.0],[1.0, 0.0],[0.0, 0.0]]]"));
        assertTrue(polygon, polygon.endsWith("{\"\"zoneName\"\":\"\"Depot\"\",\"\"zoneId\"\":\"\"zone-1\"\"}}"));
        // a circle: 16 points 22.5 degrees apart round the centre, then the first again
        String circle = GeoJsonWriter.toGeoJson(new Circle(0, 0, 1000), "z", "n");
        // Takes the text between the first "[[ [" and the first "]]", then splits it into "lon,
        // lat" positions.
        String[] ring = circle.substring(circle.indexOf("[[ [") + 4, circle.indexOf("]]")).split("\\],\\[");
        assertEquals(17, ring.length);
        assertEquals(ring[0], ring[16]);
        Point previous = null;
        for (String position : ring) {
            String[] lonLat = position.split(", ");
            Point point = new Point(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
            assertEquals(1000, point.getDistanceTo(new Point(0, 0)), 0.5);
            if (previous != null) {
                // Neighbouring points 22.5° apart on a 1000 m circle are a chord of
                // 2·1000·sin(π/16) apart, about 390.2 m.
                assertEquals(2000 * Math.sin(Math.PI / 16), point.getDistanceTo(previous), 0.5);
            }
            previous = point;
        }
    }
}
