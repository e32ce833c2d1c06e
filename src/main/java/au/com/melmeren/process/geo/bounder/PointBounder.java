/*
 * Turns a single point into a box of zero width and height, with no geo function involved.
 */
package au.com.melmeren.process.geo.bounder;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.process.geo.functions.GeoFunctions;

/**
 * The functions passed in are kept by the base class, but pointBoundingBox never uses them.
 */
public final class PointBounder extends BaseBounder {

    public PointBounder(GeoFunctions functions) {
        super(functions);
    }

    /**
     * A point is bounded by the box whose four sides pass through it.
     */
    public BoundingBox pointBoundingBox(Point point) {
        return new BoundingBox(point.getLatitude(), point.getLongitude(), point.getLatitude(), point.getLongitude());
    }
}
