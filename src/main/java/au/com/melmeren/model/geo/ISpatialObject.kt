/*
 * Name, description and geometry can be replaced; the update time and object type are read-only.
 */
package au.com.melmeren.model.geo

import java.util.Date

/**
 * An object placed on the map by its geometry; `objectType` is its JSON label.
 */
interface ISpatialObject {
    var name: String
    var description: String
    var geometry: Geometry
    val lastUpdateTime: Date
    val objectType: String
}
