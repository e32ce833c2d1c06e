/*
 * Subclasses receive one GeoFunctions through the constructor. They read it through a protected
 * final field that never changes after construction.
 */
package au.com.melmeren.process.geo.bounder;

import au.com.melmeren.process.geo.functions.GeoFunctions;

/**
 * Base of the bounders: holds the functions they compute with.
 */
public abstract class BaseBounder {

    protected final GeoFunctions functions;

    public BaseBounder(GeoFunctions functions) {
        this.functions = functions;
    }
}
