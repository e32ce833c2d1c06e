/*
 * For each segment of the first shape in polygonalIntersectsPolygonal's walk, scans the other
 * shape's segments with a crossing handler, ending the walk once the shared found holder is
 * non-null.
 */
package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.lang.ValueHolder;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.process.geo.functions.GeoFunctions;

class PolygonEdgeHandler implements GeoFunctions.SegmentVisitor {
    final GeometryMetrics metrics;
    final Polygonal polygonal;
    final ValueHolder found;
    
    public PolygonEdgeHandler(GeometryMetrics metrics, Polygonal polygonal, ValueHolder found) {
        this.metrics = metrics;
        this.polygonal = polygonal;
        this.found = found;
    }

    @Override
    public void visit(final Point start, final Point end, ValueHolder stop) {
        // The other shape's ring is closed only when it is a Polygon, so an open polygonal's first
        // and last vertices are never joined.
        metrics.functions.walkSegments(polygonal.getVertices(), new PolygonSegmentCrossingHandler(this, start, end), polygonal instanceof Polygon);
        stop.setValue(found.getValue() != null);
    }
}
