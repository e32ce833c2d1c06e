/*
 * Implementers decide activity from the geometry alone; no other argument is given.
 */
package au.com.melmeren.process.geo.collection

import au.com.melmeren.model.geo.Geometry

/**
 * Filter of a [GeometryCollection]: only active geometries are found.
 */
interface GeometryCollectionFilter {
    fun isGeometryActive(geometry: Geometry): Boolean
}
