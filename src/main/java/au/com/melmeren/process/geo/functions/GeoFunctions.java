package au.com.melmeren.process.geo.functions;

import au.com.melmeren.lang.ValueHolder;
import au.com.melmeren.model.geo.Point;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Geometric functions over points: distances, projections
 * and segment intersections.
 */
public abstract class GeoFunctions {

    /**
     * Returns the approximate distance between two points.
     * @param p1 a point in space, not {@code null}
     * @param p2 another point in space, not {@code null}
     * @return the approximate distance between both
     */
    public abstract double distance(Point p1, Point p2);

    /**
     * Returns the closest distance between {@code pt} and the segment
     * formed by { {@code pi}, {@code pj} }. 
     * @param pt a point outside a segment
     * @param pi the first extreme of the segment
     * @param pj the second extreme of the segment
     * @return the closest distance from a point to a segment in meters
     */
    public abstract double distanceToSegment(Point pt, Point pi, Point pj);
    
    /**
     * Returns the destination {@link Point} given a start point, and initial bearing and a distance travelled.
     * @param startPoint starting point, not {@code null}
     * @param initialBearing initial bearing in radians
     * @param distance distance travelled
     * @return the destination point, never {@code null}
     */
    public abstract Point destination(Point startPoint, double initialBearing, double distance);

    /**
     * Returns the intersection point of the segments defined by {i1, i2} and {j1, j2}.
     * @param i1 first point in first segment
     * @param i2 second point in first segment
     * @param j1 first point in second segment
     * @param j2 second point in second segment
     * @return the point where both segments intersect, or {@code null}
     */
    public abstract Point intersection(Point i1, Point i2, Point j1, Point j2);

    /**
     * Callback for walkSegments. Setting the holder to Boolean.TRUE ends the walk, and the holder
     * must keep a Boolean value.
     */
    public static interface SegmentVisitor {
        void visit(Point start, Point end, ValueHolder stop);
    }

    /**
     * Where a point falls relative to a segment's extent. Both endpoints count as Perpendicular.
     */
    public static enum ProjectionPosition {
        BeforeSegment, Perpendicular, AfterSegment
    }

    private static final Map cache = new HashMap(); 
    
    /**
     * Visits each consecutive pair of vertices, and the closing pair from the last
     * vertex back to the first when {@code closedShape} is set. The visitor may stop
     * the walk by setting the holder's value to {@code true}.
     */
    public void walkSegments(List vertices, SegmentVisitor visitor, boolean closedShape) {
        // Holds Boolean values only, because any other value makes the casts below throw
        // ClassCastException.
        ValueHolder stop = new ValueHolder(Boolean.FALSE);
        Point first = null, previous = null;
        
        Iterator it = vertices.iterator();
        while (it.hasNext()) {
            Point p = (Point)it.next();
            // The first vertex is only remembered, so that the closing segment can return to
            // it. Visits start at the second vertex.
            if (first == null) {
                first = p;
            } else {
                visitor.visit(previous, p, stop);
            }
            if (((Boolean)stop.getValue()).booleanValue()) {
                previous = p;
                break;
            }
            // move to next point
            previous = p;
        }
        
        if (closedShape) {
            // Needs at least one vertex and no stop request. A single vertex yields one visit from
            // that vertex to itself.
            if (first != null && previous != null && !((Boolean)stop.getValue()).booleanValue()) { 
                visitor.visit(previous, first, stop);
            }
        }
    }
}
