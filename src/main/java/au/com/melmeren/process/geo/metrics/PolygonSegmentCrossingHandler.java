/*
 * Mirrors the box-edge visitor, but here the visited segments belong to the polygonal and the
 * fixed segment is the outer one. GeoFunctions calls visit for each segment and watches the stop
 * holder. The intersection of the last visited pair stays in edgeHandler.found.
 */
package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.lang.ValueHolder;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.process.geo.functions.GeoFunctions;

/**
 * This visitor tests one segment of the held polygonal against the outer segment in start and end.
 * It writes into the edge handler's found holder.
 */
class PolygonSegmentCrossingHandler implements GeoFunctions.SegmentVisitor {
    /**
     * Used both for the found holder and, through metrics, for the intersection function.
     */
    final PolygonEdgeHandler edgeHandler;
    final Point start;
    final Point end;

    public PolygonSegmentCrossingHandler(PolygonEdgeHandler edgeHandler, Point start, Point end) {
        this.edgeHandler = edgeHandler;
        this.start = start;
        this.end = end;
    }

    @Override
    public void visit(Point segmentStart, Point segmentEnd, ValueHolder stop) {
        // found is overwritten on every visit, so a later segment could reset a hit to null.
        edgeHandler.found.setValue(edgeHandler.metrics.functions.intersection(start, end, segmentStart, segmentEnd));
        // Stopping on the first non-null value keeps that hit.
        stop.setValue(edgeHandler.found.getValue() != null);
    }

}
