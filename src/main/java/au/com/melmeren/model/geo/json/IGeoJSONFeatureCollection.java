/*
 * Adds lookup by identifier to an ordinary Java Collection whose elements implement
 * IGeoJSONFeature.
 */
package au.com.melmeren.model.geo.json;

import java.util.Collection;

/**
 * A collection of GeoJSON features that can be looked up by ID.
 */
public interface IGeoJSONFeatureCollection<TF extends IGeoJSONFeature> extends Collection<TF> {
    TF getById(String id);
}
