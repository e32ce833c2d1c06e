/*
 * Contract a geometry implements to move its coordinates, metadata and type to and from GeoJSON;
 * getters receive a GeoJsonParser, setters receive already decoded values.
 */
package au.com.melmeren.model.geo.json

import au.com.melmeren.process.geo.json.GeoJsonParser
import au.com.melmeren.process.geo.json.GeoJsonType

interface IGeoJSONGeometry {
    fun getGeoJSONCoordinates(geoJsonParser: GeoJsonParser): List<Any>
    fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>)
    fun getGeoJSONMetadata(geoJsonParser: GeoJsonParser): Map<String, String>
    fun setGeoJSONMetadata(metaData: Map<String, Any>)
    fun getGeoJSONType(): GeoJsonType
}
