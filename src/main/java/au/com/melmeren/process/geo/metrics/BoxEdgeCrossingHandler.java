/*
 * Bound to one polygonal segment and driven by GeoFunctions, which calls visit once per box edge.
 * The shared ValueHolder stop turns true as soon as an intersection is found. The caller can then
 * read the hit from edgeHandler.found.
 */
package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.lang.ValueHolder;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.process.geo.functions.GeoFunctions;

/**
 * This visitor tests one box edge against the polygonal segment held in start and end. It writes
 * into the edge handler's found holder.
 */
class BoxEdgeCrossingHandler implements GeoFunctions.SegmentVisitor {
    /**
     * A reference to the shared handler, so every visit writes into the same found holder.
     */
    final BoxEdgeHandler edgeHandler;
    final Point start;
    final Point end;

    public BoxEdgeCrossingHandler(BoxEdgeHandler edgeHandler, Point start, Point end) {
        this.edgeHandler = edgeHandler;
        this.start = start;
        this.end = end;
    }

    @Override
    public void visit(Point edgeStart, Point edgeEnd, ValueHolder stop) {
        // found is overwritten on every edge, so a later edge would reset a hit to null.
        edgeHandler.found.setValue(edgeHandler.metrics.functions.intersection(start, end, edgeStart, edgeEnd));
        // Stopping on the first non-null value keeps that hit.
        stop.setValue(edgeHandler.found.getValue() != null);
    }

}
