/*
 * Bounds a circle by moving a radius distance from its centre due north, east, south and west
 * through the injected GeoFunctions.destination. The north and south points give the latitude
 * edges, and the east and west points give the longitude edges.
 */
package au.com.melmeren.process.geo.bounder;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.process.geo.functions.GeoFunctions;

public class CircleBounder extends BaseBounder {

    public CircleBounder(GeoFunctions functions) {
        super(functions);
    }
    
    public BoundingBox circleBoundingBox(Circle circle) {
        // Bearings are in radians, so 0, π/2, π and 3π/2 give the four compass points; the edges
        // are passed to BoundingBox in north, east, south, west order.
        Point northernmost = functions.destination(circle.getCenter(), 0d, circle.getRadius());
        Point easternmost = functions.destination(circle.getCenter(), Math.PI/2d, circle.getRadius());
        Point southernmost = functions.destination(circle.getCenter(), Math.PI, circle.getRadius());
        Point westernmost = functions.destination(circle.getCenter(), 3d*Math.PI/2d, circle.getRadius());
        double north = northernmost.getLatitude();
        double east = easternmost.getLongitude();
        double south = southernmost.getLatitude();
        double west = westernmost.getLongitude();
        return new BoundingBox(north, east, south, west);
    }
}
