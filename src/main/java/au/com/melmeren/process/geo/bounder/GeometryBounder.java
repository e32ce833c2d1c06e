package au.com.melmeren.process.geo.bounder;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.process.geo.functions.GeoFunctions;

/**
 * Computes a bounding box for {@link au.com.melmeren.model.geo.Geometry}
 * representations, delegating to a bounder for each supported
 * geometric primitive.
 */
public final class GeometryBounder {

    /**
     * Computes a bounding box for {@code geometry}.
     * @param geometry a geometry representation
     * @return a bounding box, or {@code null} if the geometry type is not supported
     */
    public BoundingBox boundingBoxOf(Geometry geometry) {
        // Null is returned for unsupported types and for a null geometry, since instanceof is
        // false on null.
        BoundingBox boundingBox = null;
        // The checks are not chained with else, so if a geometry matched several types, the last
        // matching branch would decide the result.
        if (geometry instanceof Point) {
            Point point = (Point)geometry;
            // A fresh bounder is built on each call, and every one shares this instance's
            // functions.
            PointBounder pointBounder = new PointBounder(functions);
            boundingBox = pointBounder.pointBoundingBox(point);
        }
        if (geometry instanceof Circle) {
            Circle circle = (Circle)geometry;
            CircleBounder circleBounder = new CircleBounder(functions);
            boundingBox = circleBounder.circleBoundingBox(circle);
        }
        if (geometry instanceof Polygonal) {
            Polygonal polygonal = (Polygonal)geometry;
            PolygonalBounder polygonalBounder = new PolygonalBounder(functions);
            boundingBox = polygonalBounder.polygonalBoundingBox(polygonal);
        }
        if (geometry instanceof BoundingBox) {
            boundingBox = (BoundingBox)geometry;
        }
        return boundingBox;
    }

    /**
     * Creates a bounder configured to compute the geo operations
     * required with {@code functions}.
     * @param functions a set of geometric functions, not {@code null}
     * @return a new pre-configured bounder, never {@code null}
     */
    public static GeometryBounder forGeoFunctions(GeoFunctions functions) {
        // Builds a new instance on every call; nothing is shared or cached.
        return new GeometryBounder(functions);
    }

    private GeoFunctions functions;

    /**
     * Creates a geometry bounder initially configured with {@code functions}.
     * Requires a pre-configured set of functions to compute bounding boxes.
     * @param functions a set of configured functions, not {@code null}
     */
    public GeometryBounder(GeoFunctions functions) {
        this.functions = functions;
    }
}
