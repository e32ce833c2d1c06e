/*
 * Offers the vertices as a mutable list with its own separate count, and as a walk that a handler
 * can stop early.
 */
package au.com.melmeren.model.geo

import au.com.melmeren.lang.ValueHolder

/**
 * A geometry outlined by vertices.
 */
interface IPolygonal {
    var vertices: List<Point>
    var verticesSize: Int

    fun enumerateVertices(handler: IVertexHandler?)

    /**
     * Visits one vertex; setting the holder's value to true ends the walk.
     */
    interface IVertexHandler {
        fun handleVertex(vertex: Point?, stop: ValueHolder)
    }
}
