/*
 * Implements the point functions in two ways. distance uses the haversine formula on a sphere and
 * returns metres. distanceToSegment, intersection and destination work in a flat plane of degrees,
 * with longitude as x and latitude as y. LineEquation turns two points into ax + by + c = 0,
 * intersectLines solves two such lines, and locatePosition places the crossing before, within or
 * after a segment; distanceToSegment and intersection chain these three steps.
 */
package au.com.melmeren.process.geo.functions;

import au.com.melmeren.model.geo.Point;

public class SphericalGeoFunctions extends GeoFunctions {

    /**
     * Converts a distance in meters to degrees, using a circumference of 40,075 km.
     */
    public static double metersToDegrees(double distance) {
        // For example, 1000 m gives 1000 × 360 / 40,075,000 ≈ 0.00898 degrees.
        return distance * 360d / 4.0075E07;
    }

    @Override
    public double distance(Point p1, Point p2) {
        // haversine formula on a sphere
        double lat1 = p1.getLatitude();
        double lat2 = p2.getLatitude();
        double lon1 = p1.getLongitude();
        double lon2 = p2.getLongitude();
        double lat1Radians = Math.toRadians(lat1);
        double lat2Radians = Math.toRadians(lat2);
        double dLat = Math.toRadians(lat2-lat1);
        double dLon = Math.toRadians(lon2-lon1);
        // Earth radius of 6371 km in metres. Two points one degree of latitude apart on one
        // meridian give dLat ≈ 0.017453, a ≈ 7.615e-5, c ≈ 0.017453 and d ≈ 111,195 m.
        double r = 6371 * 1000;
        double a = Math.sin(dLat/2.0) * Math.sin(dLat/2.0) + Math.cos(lat1Radians) * Math.cos(lat2Radians) * Math.sin(dLon/2.0) * Math.sin(dLon/2.0);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = r * c;
        return d;
    }

    @Override
    public double distanceToSegment(Point pt, Point pi, Point pj) {
        Point p = asPoint(pt);
        Point i1 = asPoint(pi);
        Point i2 = asPoint(pj);
        
        LineEquation segmentLine = new LineEquation(i1, i2);
        // The segment line's coefficients form its normal, so a line from the origin along that
        // normal is perpendicular to the segment. The next line resets its constant so that it
        // passes through p.
        LineEquation perpendicularLine = new LineEquation(new Point(0d, 0d), new Point(segmentLine.yCoefficient, segmentLine.xCoefficient)); 
        perpendicularLine.constant = -(perpendicularLine.xCoefficient*p.getLongitude()) -perpendicularLine.yCoefficient*p.getLatitude();
        Point x = intersectLines(segmentLine, perpendicularLine);
        // A foot outside the segment falls back to the nearer endpoint; a segment from longitude
        // 10 to 20 with its foot at 25 gives AfterSegment and the distance to pj.
        ProjectionPosition position = locatePosition(i1, i2, x);
        double distance = 0;
        switch (position) {
            case BeforeSegment:
                distance = distance(i1, p);
                break;
            case AfterSegment:
                distance = distance(i2, p);
                break;
            case Perpendicular:
                distance = distance(x, p);
                break;
            default:
                throw new RuntimeException();
        }
        return distance;
        
    }

    public static Point asPoint(Point object) {
        return object;
    }

    @Override
    public Point destination(Point pt, double initialBearing, double distance) {
        // The same degree offset is split between latitude (cosine of the bearing) and longitude
        // (sine), with no scaling by latitude. For example, 1000 m at π/2 adds about 0.00898 to
        // longitude.
        double metersToDegrees = metersToDegrees(distance);
        Point p = asPoint(pt);
        double lon = p.getLongitude() + (Math.sin(initialBearing)*metersToDegrees);
        double lat = p.getLatitude() + (Math.cos(initialBearing)*metersToDegrees);
        return new Point(lat, lon);
    }

    @Override
    public Point intersection(Point p1, Point p2, Point p3, Point p4) {
        Point i1 = asPoint(p1);
        Point i2 = asPoint(p2);
        Point j1 = asPoint(p3);
        Point j2 = asPoint(p4);
        
        LineEquation firstLine = new LineEquation(i1, i2);
        LineEquation secondLine = new LineEquation(j1, j2); 
        Point x = intersectLines(firstLine, secondLine);
        // Null means parallel or coincident lines. A crossing is returned only when it lies within
        // the extent of both segments.
        if (x != null) {
            ProjectionPosition iPosition = locatePosition(i1, i2, x);
            ProjectionPosition jPosition = locatePosition(j1, j2, x);
            if (iPosition == ProjectionPosition.Perpendicular && jPosition == ProjectionPosition.Perpendicular) {
                return x;
            }            
        }
        return null;
    }

    public Point intersectLines(LineEquation a, LineEquation b) {
        // By Cramer's rule, deltaX/delta is the latitude of the crossing, so the value named x is
        // passed as latitude. Longitude is then solved from whichever line has a non-zero x
        // coefficient.
        double delta = (b.xCoefficient*a.yCoefficient) - (a.xCoefficient*b.yCoefficient);
        if (delta != 0d) {
            double deltaX = (a.xCoefficient * b.constant) - (b.xCoefficient * a.constant);
            double x = deltaX/delta;
            if (a.xCoefficient != 0) {
                return new Point(x, -((a.yCoefficient*x)+a.constant)/a.xCoefficient);
            } else if (b.xCoefficient != 0) {
                return new Point(x, -(b.yCoefficient*x+b.constant)/b.xCoefficient);
            }
        }
        return null;        
    }
    
    private ProjectionPosition locatePosition(Point i1, Point i2, Point x) {
        ProjectionPosition position = null;
        double startValue;
        double endValue;
        double value;
        // A segment of constant longitude is measured along latitude instead. Range bounds are
        // inclusive, and either end may be the larger.
        if (i1.getLongitude() != i2.getLongitude()) {
            startValue = i1.getLongitude(); 
            endValue = i2.getLongitude();
            value = x.getLongitude(); 
        } else {
            startValue = i1.getLatitude(); 
            endValue = i2.getLatitude();
            value = x.getLatitude();
        }
        if ((startValue <= value && value <= endValue) || (endValue <= value && value <= startValue)) {
            position = ProjectionPosition.Perpendicular;
        } else {
            double d1 = Math.abs(startValue - value);
            double d2 = Math.abs(endValue - value);
            position = (d1 < d2) ? ProjectionPosition.BeforeSegment : ProjectionPosition.AfterSegment;
        }
        return position;
    }
    
    public static class LineEquation {
        double xCoefficient;
        double yCoefficient;
        double constant; // ax + by + c = 0, x: longitude, y: latitude
        
        /**
         * Creates a line equation passing through {@code a} and {@code b}.
         * Note that for vertical lines the equation reduces to x + c = 0.
         */
        public LineEquation(Point a, Point b) {
            double beta = b.getLongitude() - a.getLongitude();
            double alpha = b.getLatitude() - a.getLatitude();
            // Non-vertical lines are scaled so that yCoefficient is 1; from (lat 0, lon 0) to (lat
            // 2, lon 1) this gives -2x + y + 0 = 0.
            if (beta != 0d) {
                this.xCoefficient = -alpha/beta;
                this.yCoefficient = 1d;
                this.constant = (a.getLongitude()*alpha/beta) - a.getLatitude();
            } else {
                this.xCoefficient = 1d;
                this.yCoefficient = 0d;
                this.constant = -a.getLongitude();
            }
        }
    }
}
