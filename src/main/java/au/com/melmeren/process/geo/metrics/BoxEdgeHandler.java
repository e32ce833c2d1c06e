/*
 * For each polygonal segment passed in by boxIntersectsPolygonal's walk, scans the box edges with
 * a crossing handler, ending that walk once the found holder shared with the caller is non-null.
 */
package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.lang.ValueHolder;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.process.geo.functions.GeoFunctions;

class BoxEdgeHandler implements GeoFunctions.SegmentVisitor {
    final GeometryMetrics metrics;
    final BoundingBox box;
    final ValueHolder found;

    public BoxEdgeHandler(GeometryMetrics metrics, BoundingBox box, ValueHolder found) {
        this.metrics = metrics;
        this.box = box;
        this.found = found;
    }

    @Override
    public void visit(final Point start, final Point end, ValueHolder stop) {
        // Passing true joins the box's last corner back to its first.
        metrics.functions.walkSegments(box.getVertices(), new BoxEdgeCrossingHandler(this, start, end), true);
        stop.setValue(found.getValue() != null);
    }


}
