/*
 * Keeps features in a list that serves iteration and size, and also indexes features with a
 * non-empty ID in a map that serves getById. Adding a feature whose ID is already indexed replaces
 * the older feature: the older one is removed from the list and the new one is appended at the
 * end.
 */
package au.com.melmeren.model.geo.json;

import au.com.melmeren.util.StringUtils;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An implementation of IGeoJSONFeatureCollection.
 * <p>
 * Keeps features in insertion order and indexes those that have an ID.
 */
public final class GeoJSONFeatureCollection <TF extends IGeoJSONFeature> extends AbstractCollection<TF> implements IGeoJSONFeatureCollection<TF> {
    private final Map featuresById;
    private final List features;

    public GeoJSONFeatureCollection() {
        super();
        this.featuresById = new HashMap();
        this.features = new ArrayList();
    }

    @Override
    public boolean add(TF feature) {
        String id = feature.getID();
        // Features with an empty ID are listed but never indexed, so duplicates of them are all
        // kept.
        if (!StringUtils.isEmpty(id)) {
            IGeoJSONFeature replaced = (IGeoJSONFeature) this.featuresById
                    .put(id, feature);
            if (replaced != null) {
                // Re-adding the same instance returns false and keeps its place in the list.
                if (replaced == feature) {
                    return false;
                }
                this.features.remove(replaced);
            }
        }
        this.features.add(feature);
        return true;
    }

    @SuppressWarnings("unchecked")
    public TF getById(String id) {
        return (TF) this.featuresById.get(id);
    }

    @Override
    public Iterator<TF> iterator() {
        return features.iterator();
    }

    @Override
    public int size() {
        return features.size();
    }
}
