/*
 * Builds GeoJSON-style Feature text by string concatenation for four geometry kinds. Boxes,
 * circles and polygons are written as a one-line MultiLineString ring that ends where it began,
 * and line strings as a LineString, with each coordinate ordered longitude then latitude. Every
 * builder ends with an empty properties object, which toGeoJson then replaces with the zone name
 * and id. Names and string values are wrapped in doubled quote characters throughout, and the
 * replace target uses the same form, so the builders and toGeoJson must keep matching text.
 */
package au.com.melmeren.point.net.engine.util;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Polygon;

/**
 * Creates a GeoJSON from Geometry
 */
public abstract class GeoJsonWriter {
    /**
     * Walks the corners south-east, south-west, north-west, north-east and back to south-east,
     * five points in all, with the first and last built from the same getters.
     */
    private static String boxToGeoJson(BoundingBox box) {
        return
                "{ "+
                        "\"\"type\"\": \"\"Feature\"\", "+
                        "\"\"geometry\"\" : "+
                        "{\"\"type\"\" : \"\"MultiLineString\"\","+
                        "\"\"coordinates\"\" : [[ "+
                        "["+box.getNorthEast().getLongitude()+", "+box.getSouthWest().getLatitude()+"], "+
                        "["+box.getSouthWest().getLongitude()+", "+box.getSouthWest().getLatitude()+"], "+
                        "["+box.getSouthWest().getLongitude()+", "+box.getNorthEast().getLatitude()+"], "+
                        "["+box.getNorthEast().getLongitude()+", "+box.getNorthEast().getLatitude()+"], "+
                        "["+box.getNorthEast().getLongitude()+", "+box.getSouthWest().getLatitude()+"] "+
                        "]]"+
                        "},"+
                        "\"\"properties\"\" : {}"+
                        "}";
    }
    /**
     * Approximates the circle with 16 points on a sphere of radius 6.371E06 m, then repeats the
     * first point to close the ring, giving 17 coordinates.
     */
    private static String circleToGeoJson(Circle circle) {
        final int points = 16;
        // The step is 22.5 degrees, so the points run from 22.5 to 360 degrees.
        final double bearingSize = 360d/points;
        double lat = circle.getCenter().getLatitude();
        double lon = circle.getCenter().getLongitude();
        double radius = circle.getRadius();
        double bearing;

        double startLon = 0;
        double startLat = 0;
        String output= "{ "+
                "\"\"type\"\": \"\"Feature\"\", "+
                "\"\"geometry\"\" : "+
                "{\"\"type\"\" : \"\"MultiLineString\"\","+
                "\"\"coordinates\"\" : [[ ";

        for (int i = 1; i <= points; i++) {
            // First: find the point on the circle at this bearing from the centre
            bearing = Math.toRadians(i * bearingSize);
            double latRad = Math.toRadians(lat);
            double lonRad = Math.toRadians(lon);
            // Destination-point formula: radius / 6.371E06 is the angular distance in radians,
            // e.g. 637.1 m gives 0.0001; the last point, at 360 degrees, lies due north of the
            // centre.
            double endLat = Math.asin(Math.sin(latRad) * Math.cos(radius / 6.371E06) +
                    Math.cos(latRad) * Math.sin(radius / 6.371E06) * Math.cos(bearing));
            double endLon = lonRad + Math.atan2(Math.sin(bearing) * Math.sin(radius / 6.371E06) * Math.cos(latRad),
                    Math.cos(radius / 6.371E06) - Math.sin(latRad) * Math.sin(endLat));

            endLat = Math.toDegrees(endLat);
            endLon = Math.toDegrees(endLon);
            // Kept so the ring can be closed by repeating the first point after the loop.
            if (i == 1) {
                startLat = endLat;
                startLon = endLon;
            }

            // Second: add the point to the line string
            output += "["+endLon+", "+endLat+"],";

        }

        output += "["+startLon+", "+startLat+"]";
        output += "]],";
        // Adds a %metadata member holding the centre and radius alongside the ring.
        output +=
                "\"\"%metadata\"\" : {"+
                        "\"\"center\"\" : [ "+circle.getCenter().getLongitude()+", "+circle.getCenter().getLatitude()+"],"+
                        "\"\"radius\"\" : "+circle.getRadius()+
                        "}"+
                        "},"+
                        "\"\"properties\"\" : {}"+
                        "}";

        return output;
    }

    /**
     * Converts the geometry to a GeoJson String
     * @param geometry the geometry to convert
     * @param zoneId the zone id added to the properties
     * @param zoneName the zone name added to the properties
     * @return the GeojSon String
     */
    public static String toGeoJson(final Geometry geometry, final String zoneId, final String zoneName) {
        String geoJson=null;
        // Checks the types in this order and uses the first match; for a null geometry or any
        // other type, geoJson stays null and the replace call throws NullPointerException.
        if (geometry instanceof Circle)
            geoJson = circleToGeoJson((Circle) geometry);
        else if (geometry instanceof BoundingBox)
            geoJson = boxToGeoJson((BoundingBox) geometry);
        else if (geometry instanceof Polygon)
            geoJson = polygonToGeoJson((Polygon) geometry);
        else if (geometry instanceof LineString)
            geoJson = lineToGeoJson((LineString) geometry);
        // Matches the empty properties object followed by the feature's closing brace, which every
        // builder emits last, and inserts zoneName and zoneId as given; a null one is written as
        // the text null by string concatenation.
        geoJson=geoJson.replace("\"\"properties\"\" : {}}",
                "\"\"properties\"\" : {" +
                        "\"\"zoneName\"\":\"\""+ zoneName+"\"\","+
                        "\"\"zoneId\"\":\"\""+ zoneId+"\"\""+
                        "}}");

        return geoJson;
    }

    private static String lineToGeoJson(LineString line) {
        String output= "{ "+
                "\"\"type\"\": \"\"Feature\"\", "+
                "\"\"geometry\"\" : "+
                "{\"\"type\"\" : \"\"LineString\"\","+
                "\"\"coordinates\"\" : [";

        // Separates vertices with commas but leaves none after the last; an empty list gives empty
        // coordinates.
        for(int i=0;i<line.getVertices().size();i++){
            output+="["+line.getVertices().get(i).getLongitude()+", "+line.getVertices().get(i).getLatitude()+"]";
            if(i!=line.getVertices().size()-1)
                output+=",";
        }
        output+="]"+
                "},"+
                "\"\"properties\"\" : {}"+
                "}";
        return output;
    }

    private static String polygonToGeoJson(Polygon polygon) {
        String output= "{ "+
                "\"\"type\"\": \"\"Feature\"\", "+
                "\"\"geometry\"\" : "+
                "{\"\"type\"\" : \"\"MultiLineString\"\","+
                "\"\"coordinates\"\" : [[ ";
        String firstPoint="";

        // Each vertex gets a trailing comma, and the first vertex is appended once more after the
        // loop, so a triangle yields four coordinates forming a closed ring; with no vertices only
        // an empty inner list is written.
        for(int i=0;i<polygon.getVertices().size();i++){
            if(i==0){
                firstPoint+="["+polygon.getVertices().get(i).getLongitude()+", "+polygon.getVertices().get(i).getLatitude()+"]";
            }
            output+="["+polygon.getVertices().get(i).getLongitude()+", "+polygon.getVertices().get(i).getLatitude()+"],";
        }
        output+= firstPoint +"]]},"+
                "\"\"properties\"\" : {}"+
                "}";

        return output;
    }
}
