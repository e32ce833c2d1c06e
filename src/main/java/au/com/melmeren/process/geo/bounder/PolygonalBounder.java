/*
 * Computes a polygonal's bounding box as the lowest and highest latitude and longitude among its
 * vertices. A box the polygonal already returns from getBoundingBox is used as it is. Otherwise
 * the vertices are scanned and the new box is handed to setCachedBoundingBox before it is
 * returned.
 */
package au.com.melmeren.process.geo.bounder;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.process.geo.functions.GeoFunctions;

public final class PolygonalBounder extends BaseBounder {

    public PolygonalBounder(GeoFunctions functions) {
        super(functions);
    }

    public BoundingBox polygonalBoundingBox(Polygonal polygonal) {
        BoundingBox boundingBox = polygonal.getBoundingBox();
        if (boundingBox == null) {
            // The first vertex seeds all four edges. With no vertices the loop never runs and
            // every edge stays at 0.
            boolean isFirst = true;
            double south = 0d, west = 0d, north = 0d, east = 0d;
            for (Point v : polygonal.getVertices()) {
                double lat = v.getLatitude();
                double lon = v.getLongitude();
                if (isFirst) {
                    south = north = lat;
                    west = east = lon;
                    isFirst = false;
                } else {
                    // An else-if is enough because south never exceeds north once seeded, so one
                    // latitude cannot be both below south and above north; the same holds for west
                    // and east.
                    if (lat < south) {
                        south = lat;
                    } else if (lat > north) {
                        north = lat;
                    }
                    if (lon < west) {
                        west = lon;
                    } else if (lon > east) {
                        east = lon;
                    }
                }
            }
            boundingBox = new BoundingBox(north, east, south, west);
            polygonal.setCachedBoundingBox(boundingBox);
        }
        return boundingBox;
    }
}
