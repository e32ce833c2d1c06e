/*
 * Holds a polygon-like outline as a list of Point vertices and exchanges that list with GeoJSON
 * through the IGeoJSONGeometry methods. The constructor first takes a non-empty supplied list,
 * then appends the points built from the latitude/longitude pair array after it, so both sources
 * can combine. A declared vertex count stands in for the size until vertices are loaded. An
 * optional bounding box is kept alongside but never computed here. Equality and hashing depend
 * only on the vertex list.
 */
package au.com.melmeren.model.geo

import au.com.melmeren.lang.DeepEquals
import au.com.melmeren.lang.ValueHolder
import au.com.melmeren.model.geo.json.IGeoJSONGeometry
import au.com.melmeren.process.geo.json.GeoJsonParser
import au.com.melmeren.process.geo.json.GeoJsonType
import com.squareup.moshi.Json

abstract class Polygonal(vert: List<Point>?, latLongPairs: DoubleArray) : Geometry, IPolygonal, IGeoJSONGeometry {

    /**
     * Set from the pair array or through the verticesSize setter, and read only while the vertex
     * list is empty.
     */
    private var declaredVerticesSize = 0
    override var vertices: List<Point> = arrayListOf()
    @Json(ignore = true)
    var boundingBox: BoundingBox? = null

    init {
        if(vert != null && vert.size > 0){
            this.vertices = vert
        }

        if(latLongPairs.isNotEmpty()){

            // Tests the low bit for an odd length: 5 values gives 5 and 1 = 1 and throws, because
            // the last latitude would have no longitude.
            if ((latLongPairs.size and 1) != 0) {
                throw RuntimeException("Must be an even number of double values")
            }
            var i = 0
            // Steps two values at a time: [-37.8, 144.9, -33.9, 151.2] adds Point(-37.8, 144.9)
            // and then Point(-33.9, 151.2).
            while (i < latLongPairs.size){
                addVertex(Point(latitude = latLongPairs[i], longitude = latLongPairs[i + 1]))
                i += 2
            }

            // Four values give a declared size of 2.
            declaredVerticesSize = latLongPairs.size / 2
        }
    }

    /**
     * Stores whatever box the caller supplies; changing the vertices later neither recomputes nor
     * clears it.
     */
    fun setCachedBoundingBox(cachedBoundingBox: BoundingBox?){
        boundingBox = cachedBoundingBox
    }

    //region public methods
    open fun isValid(reason: ValueHolder): Boolean {
        return true
    }

    private fun addVertex(point: Point) {
        if (vertices == null) vertices = ArrayList()
        // plus returns a new list instead of mutating, so a list passed to the constructor is left
        // unchanged.
        vertices = vertices.plus(point)
    }

    // Falls back to the declared size while no vertices are loaded
    @Json(ignore = true)
    final override var verticesSize: Int
        get() = if (vertices.size > 0) vertices.size else declaredVerticesSize
        set(value) {
            // Only the fallback changes; the getter ignores it while any vertices exist.
            declaredVerticesSize = value
        }

    override fun enumerateVertices(handler: IPolygonal.IVertexHandler?) {
        // The handler sets the holder's value to true to stop the walk after the current vertex.
        with(ValueHolder(false)){
            for(point in vertices){
                handler!!.handleVertex(point, this)
                if(this.value as Boolean) break
            }
        }
    }
    //endregion


    //region equals / hashCode overrides
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Polygonal) return false

        // Only the vertex lists are compared, so two different Polygonal subclasses with the same
        // vertices count as equal, matching hashCode below.
        return DeepEquals.collectionsEqual(vertices, other.vertices)
    }

    override fun hashCode(): Int  = vertices.hashCode()

    //endregion


    //region overrides
    abstract override val geometryType: String

    abstract override fun getGeoJSONType(): GeoJsonType


    //augment the outline with a closing point
    override fun getGeoJSONCoordinates(geoJsonParser: GeoJsonParser): List<Any> {
        val geoJsonVertices = vertices.toMutableList()
        geoJsonVertices.add(vertices[0])
        throw NullPointerException()
    }


    override fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>) {
        // Uses only the first element of the coordinates array as the outline and replaces the
        // current vertices with it; any further elements are ignored.
        val coordinates = geoJSONGeometryObject[0] as List<Any>
        vertices = GeoJsonParser.parsePositions(coordinates)
    }

    // No metadata for Polygonal
    override fun getGeoJSONMetadata(geoJsonParser: GeoJsonParser): Map<String, String> = emptyMap()
    override fun setGeoJSONMetadata(metaData: Map<String, Any>) {}

    //endregion
}
