/*
 * Holds geometries and answers queries against one target: which ones intersect it, which one is
 * nearest, and which ones contain it. Each query walks the whole list and asks GeometryMetrics for
 * the spatial test. It then applies the optional filter from setFilter, so a new filter changes
 * every later query.
 */
package au.com.melmeren.process.geo.collection

import au.com.melmeren.model.geo.Geometry
import au.com.melmeren.point.net.engine.EngineLogger
import au.com.melmeren.process.geo.metrics.GeometryMetrics
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

class GeometryCollection(private val metrics: GeometryMetrics): Iterable<Geometry> {

    /**
     * Copy-on-write: each add or clear copies the list, so a running query or iterator works on a
     * snapshot and never throws ConcurrentModificationException.
     */
    private val geometries = CopyOnWriteArrayList<Geometry>()
    private var filter: GeometryCollectionFilter?

    init {
        this.filter = null
    }

    fun findIntersecting(target: Geometry, logger: EngineLogger?): Collection<Geometry>? {

        // Stays null until the first match, so when nothing intersects the caller gets null, not
        // an empty collection.
        var intersecting: MutableCollection<Geometry>? = null

        for (geometry in this.geometries) {
            if ((this.metrics.geometryIntersectsGeometry(geometry, target)) && this.passesFilter(geometry)) {
                if (intersecting == null) {
                    intersecting = ArrayList()
                }
                logger?.log("Intersected geometry: $geometry", true, true)
                intersecting.add(geometry)

            }
        }

        return intersecting
    }

    fun add(geometry: Geometry) {
        this.geometries.add(geometry)
    }

    fun setFilter(filter: GeometryCollectionFilter?) {
        this.filter = filter
    }


    fun addAll(geometries: Collection<Geometry>) {
        this.geometries.addAll(geometries)
    }


    // Without a filter every geometry passes
    private fun passesFilter(geometry: Geometry): Boolean {
        return this.filter?.isGeometryActive(geometry) ?: true
    }

    fun nearest(target: Geometry): Geometry? {
        // The starting 0.0 never wins a comparison, because leastDistance is only compared once
        // firstTime has been cleared.
        var leastDistance = 0.0
        var firstTime = true
        var nearest: Geometry? = null

        for (geometry in this.geometries) {

            val distance = abs(this.metrics.distanceBetweenGeometries(geometry, target))
            // Strict < keeps the earliest of equally near geometries. A geometry that fails the
            // filter leaves firstTime set, so the next one that passes is taken whatever its
            // distance.
            if ((firstTime || distance < leastDistance) && this.passesFilter(geometry)) {
                firstTime = false
                nearest = geometry
                leastDistance = distance
            }

        }

        return nearest
    }

    fun findWithin(target: Geometry): Collection<Geometry> {
        // A set, so equal geometries are returned once and list order is not kept.
        val contained = HashSet<Geometry>()

        for (geometry in this.geometries) {
            if ((this.metrics.geometryContainsGeometry(geometry, target)) && this.passesFilter(geometry)) {
                contained.add(geometry)
            }
        }

        return contained
    }


    fun clear() {
        this.geometries.clear()
    }

    override fun iterator(): Iterator<Geometry> {
        return this.geometries.iterator()
    }

    fun size(): Int {
        return this.geometries.size
    }
}
