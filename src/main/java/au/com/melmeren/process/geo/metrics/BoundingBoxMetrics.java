package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.process.geo.bounder.GeometryBounder;
import au.com.melmeren.process.geo.functions.SphericalGeoFunctions;

import java.util.Iterator;
import java.util.List;

public final class BoundingBoxMetrics extends GeometryMetrics {

    /**
     * Returns the distance between two bounding boxes, considering the shortest distance between
     * any of the vertices of the second box and the first box.
     * 
     * @param boundingBoxA a bounding box, not {@code null}
     * @param boundingBoxB another bounding box, not {@code null}
     * @return the shortest distance between a vertex of {@code boundingBoxB} and {@code boundingBoxA}
     */
    @Override
    public double distanceBetweenBoxes(BoundingBox boundingBoxA, BoundingBox boundingBoxB) {
        // NaN until the first vertex is seen. The flag is needed because any comparison with NaN
        // is false. With no vertices in boundingBoxB, NaN is returned.
        double distance = Double.NaN;
        boolean first = true;
        Iterator it = boundingBoxB.getVertices().iterator();
        while (it.hasNext()) {
            Point pt = (Point)it.next();
            double d = distanceBoxToPoint(boundingBoxA, pt);
            if (first || d < distance) {
                first = false;
                distance = d;
            }
        }
        assert !Double.isNaN(distance);
        return distance;
    }
    
    /**
     * Returns the distance between the bounding box and a point, zero (0) if the point is inside.
     * @param boundingBox the bounding box, not {@code null}
     * @param pt a point, not {@code null}
     * @return the distance between a box and a point.
     */
    @Override
    public double distanceBoxToPoint(BoundingBox boundingBox, Point pt) {
        return distancePointToBox(pt, boundingBox);
    }
    
    /**
     * Returns the distance between a point and the closest edge of the bounding box,
     * zero (0) if the box covers the point.
     * @param pt a point in space, not {@code null}
     * @param boundingBox the bounding box, not {@code null}
     * @return the distance between the point and the box
     */
    @Override
    public double distancePointToBox(Point pt, BoundingBox boundingBox) {
        double distance = 0d;
        // When the box covers the point the result stays 0. Otherwise it is the minimum over the
        // four edges, from the north side round clockwise.
        if (!boxCoversPoint(boundingBox, pt)) {
            // if it is not contained, we need to calculate how far is
            Point nw = boundingBox.getNorthWest();
            Point ne = boundingBox.getNorthEast();
            Point se = boundingBox.getSouthEast();
            Point sw = boundingBox.getSouthWest();
            
            distance = functions.distanceToSegment(pt, nw, ne);
            double eastDistance = functions.distanceToSegment(pt, ne, se);
            if (eastDistance < distance) {
                distance = eastDistance;
            }
            double southDistance = functions.distanceToSegment(pt, se, sw);
            if (southDistance < distance) {
                distance = southDistance;
            }
            double westDistance = functions.distanceToSegment(pt, sw, nw);
            if (westDistance < distance) {
                distance = westDistance;
            }
        }
        return distance;
    }
    
    public BoundingBoxMetrics() {
        super(new SphericalGeoFunctions());
    }
    
    /**
     * Returns if a point is located within the area of a polygon, using ray casting
     * (even-odd rule). Line strings never contain a point.
     * @param pt a {@link Point}, not {@code null}
     * @param polygonal a region, not {@code null}
     * @return {@code true} if the point is inside the polygon, {@code false} otherwise
     */
    @Override
    public boolean pointWithinPolygonal(Point pt, Polygonal polygonal) {
        boolean result = false;
        // Only Polygon instances are tested. Line strings and any other polygonal give false.
        if (!(polygonal instanceof LineString)) {
            if (polygonal instanceof Polygon) {
                // quick rejection when the point lies outside the polygon's bounding box
                Polygon polygon = (Polygon)polygonal;
                BoundingBox boundingBox = GeometryBounder.forGeoFunctions(functions).boundingBoxOf(polygon);
                if (boxCoversPoint(boundingBox, pt)) {
                    List vertices = polygon.getVertices();
                    int n = vertices.size();
                    double x = pt.getLongitude();
                    double y = pt.getLatitude();
                    boolean inside = false;
                    // j trails i, starting at the last vertex, so the closing edge is included.
                    // With no vertices the result is false.
                    for (int i = 0, j = n - 1; i < n; j = i++) {
                        Point iPt = SphericalGeoFunctions.asPoint((Point)vertices.get(i));
                        Point jPt = SphericalGeoFunctions.asPoint((Point)vertices.get(j));
                        // The >= on both ends makes an edge count only when it straddles the
                        // point's latitude. This keeps the division below from having a zero
                        // denominator.
                        boolean iAbove = iPt.getLatitude() >= y;
                        boolean jAbove = jPt.getLatitude() >= y;
                        if (iAbove != jAbove) {
                            // Longitude where the edge meets the point's latitude. For the edge
                            // lon 0, lat 0 to lon 2, lat 2 with y = 1, ax is 1.
                            double ax = (jPt.getLongitude()-iPt.getLongitude())*(y-iPt.getLatitude())/(jPt.getLatitude()-iPt.getLatitude())+iPt.getLongitude();
                            // Counts crossings at or east of the point, so a point on an edge
                            // toggles as well.
                            if (x <= ax) {
                                inside = !inside;
                            }
                        }
                    }
                    result = inside;
                }
            }
        }
        return result;
    }
}
