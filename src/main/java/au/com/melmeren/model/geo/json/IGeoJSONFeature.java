/*
 * Any class with a string identifier can be an element of IGeoJSONFeatureCollection.
 */
package au.com.melmeren.model.geo.json;

/**
 * A GeoJSON feature, known by its ID.
 */
public interface IGeoJSONFeature {
    String getID();
}
