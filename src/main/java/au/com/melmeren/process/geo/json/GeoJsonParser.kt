/*
 * Companion helpers that turn decoded GeoJSON coordinate lists into Point objects, either one
 * position or a whole list kept in order.
 */
package au.com.melmeren.process.geo.json

import au.com.melmeren.model.geo.Point
import au.com.melmeren.model.geo.Polygon

abstract class GeoJsonParser {

    companion object {

        private val typeClasses: MutableMap<GeoJsonType, Class<out Any>> = HashMap()

        init {
            typeClasses[GeoJsonType.Polygon] = Polygon::class.java
            typeClasses[GeoJsonType.Point] = Point::class.java
        }

        // Coordinates are given as [longitude, latitude]
        fun parsePoint(coordinates: List<Any>): Point {
            return Point(coordinates[1].toString().toDouble(), coordinates[0].toString().toDouble())

        }

        fun parsePositions(positions: List<Any>): List<Point> {

            val points: MutableList<Point> = ArrayList()
            for (position in positions) {
                // Each position must itself be a List, or the cast throws ClassCastException.
                @Suppress("UNCHECKED_CAST")
                val coordinates = position as List<Any>
                points.add(this.parsePoint(coordinates))

            }

            return points
        }

    }

}
