package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.lang.ValueHolder;
import au.com.melmeren.lang.exception.UnsupportedOperation;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.IPolygonal;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.process.geo.bounder.GeometryBounder;
import au.com.melmeren.process.geo.functions.GeoFunctions;

import java.util.HashMap;
import java.util.Map;

/**
 * Geometry metrics calculator. Provides distance, containment and intersection
 * functions for {@link Point}, {@link BoundingBox}, {@link Circle} and {@link Polygonal} geometries.
 * Depending on shape types passed as arguments, the following methods decide which implementation to call: <br>
 * {@link #distanceBetweenGeometries(Geometry, Geometry)} for any {@link Geometry} to {@link Geometry} distance <br>
 * {@link #geometryIntersectsGeometry(Geometry, Geometry)} for any {@link Geometry} to {@link Geometry} intersection <br>
 * {@link #geometryContainsGeometry(Geometry, Geometry)} for any {@link Geometry} to {@link Geometry} containment <br>
 */
public abstract class GeometryMetrics {

	public static Map cache = new HashMap();

	protected final GeoFunctions functions;
	protected final GeometryBounder bounder;

	/**
	 * The bounder is built from the same GeoFunctions, so the bounding boxes used for early
	 * rejection follow the same coordinate rules as the distances.
	 */
	public GeometryMetrics(GeoFunctions functions) {
		this.functions = functions;
		this.bounder = GeometryBounder.forGeoFunctions(functions);
	}

	public abstract double distanceBetweenBoxes(BoundingBox a, BoundingBox b);

	public abstract double distanceBoxToPoint(BoundingBox box, Point point);

	/**
	 * Measures from the box to the circle's center, then subtracts the radius and clamps at 0. A
	 * center 5 from the box with radius 2 gives 3. With radius 7 it gives 0, so overlap never
	 * yields a negative distance.
	 */
	public double distanceFromBoxToCircle(final BoundingBox box, Circle circle) {
		double distance = distanceBoxToPoint(box, circle.getCenter());
		return Math.max(0.0, distance - circle.getRadius());
	}

	/**
	 * Returns true if <code>parent</code> fully contains <code>child</code>
	 * @param parent outer box
	 * @param child internal box
	 * @return true if <code>child</code> is inside the <code>parent</code>
	 */
	public boolean boxContainsBox(BoundingBox parent, BoundingBox child) {
		// All four comparisons are inclusive, so edges may coincide and a box contains itself.
		return  (parent.getSouth() <= child.getSouth() &&
				(parent.getNorth() >= child.getNorth()) &&
				(parent.getEast() >= child.getEast()) &&
				(parent.getWest() <= child.getWest()));
	}

	/**
	 * Returns true if <code>box1</code> intersects with <code>box2</code>
	 * @param box1 first box
	 * @param box2 second box
	 * @return true if <code>box1</code> and <code>box2</code> intersects 
	 */
	public boolean boxIntersectsBox(BoundingBox box1, BoundingBox box2) {
		// The comparisons are strict, so boxes that only share an edge or a corner do not
		// intersect. West/east 0..1 against 1..2 gives false.
		return ((box1.getWest() < box2.getEast()	) &&
				(box1.getEast() > box2.getWest()	) &&
				(box1.getSouth() < box2.getNorth() ) &&
				(box1.getNorth() > box2.getSouth() ));
	}

	/**
	 * Takes the minimum over two passes: box corners to polygonal segments, then polygonal
	 * vertices to box edges. Once the minimum reaches 1e-13 the shapes are treated as touching and
	 * both passes stop early.
	 */
	public double distanceBoxToPolygonal(final BoundingBox box, final Polygonal polygonal) {
		// work out all distances from corners of box to edges of poly and 
		// also corners of poly to edges of box

		final ValueHolder minimum = new ValueHolder(Double.NaN);

		// The closing segment from the last vertex back to the first is walked only for a Polygon.
		// An open polygonal is not closed into a ring.
		functions.walkSegments(polygonal.getVertices(), new GeoFunctions.SegmentVisitor() {
			@Override
			public void visit(final Point startVertex, final Point endVertex, ValueHolder stop) {
				box.enumerateVertices(new IPolygonal.IVertexHandler() {
					@Override
					public void handleVertex(Point vertex, ValueHolder stop) {
						double distance = functions.distanceToSegment(vertex, startVertex, endVertex);
						if (Double.isNaN((Double)minimum.getValue()) || distance < (Double)minimum.getValue()) {
							minimum.setValue(distance);
						}

						// This stop only ends the corner enumeration for the current segment. The
						// outer walk is stopped separately below.
						stop.setValue((Double)minimum.getValue() <= 1e-13);
					}	
				});
				// The minimum is shared, so a hit found by the inner handler also ends the segment
				// walk.
				stop.setValue((Double)minimum.getValue() <= 1e-13);
			}
		}, polygonal instanceof Polygon);

		// A box is always a closed ring. If the first pass already reached the tolerance, this
		// pass stops after its first vertex-to-edge pair.
		functions.walkSegments(box.getVertices(), new GeoFunctions.SegmentVisitor() {
			@Override
			public void visit(final Point startVertex, final Point endVertex, ValueHolder stop) {
				polygonal.enumerateVertices(new IPolygonal.IVertexHandler() {
					@Override
					public void handleVertex(Point vertex, ValueHolder stop) {
						double distance = functions.distanceToSegment(vertex, startVertex, endVertex);
						if (Double.isNaN((Double)minimum.getValue()) || distance < (Double)minimum.getValue()) {
							minimum.setValue(distance);
						}

						stop.setValue((Double)minimum.getValue() <= 1e-13);
					}	
				});
				stop.setValue((Double)minimum.getValue() <= 1e-13);
			}
		}, true);
		// Stays NaN if no vertex-to-segment pair was visited, for example when the polygonal has
		// no vertices.
		return (Double)minimum.getValue();
	}

	/**
	 * Returns true if the <code>circle</code> is completely inside the <code>box</code>
	 * @param box outer box
	 * @param circle circle which is a child of the box
	 * @return true if the <code>circle</code> is completely inside the <code>box</code>
	 */
	public boolean boxContainsCircle(BoundingBox box, Circle circle) {

		// check if box contains the center of the circle...
		if(boxContainsPoint(box, circle.getCenter())) {
			// Box is bound to algebraic rectangle so we need to check all sides / edges
			Point northWest = new Point(box.getNorth(), box.getWest());
			// This tests whether the circle lies inside the box. The
			// center must be in the box, and every edge must be at least one radius from the
			// center. A circle exactly touching an edge still counts.
			Point southEast = new Point(box.getSouth(), box.getEast());

			Point center = circle.getCenter();
			double radius = circle.getRadius();

			return functions.distanceToSegment(center, northWest, box.getNorthEast()) >= radius &&
					functions.distanceToSegment(center, box.getNorthEast(), southEast) >= radius &&
					functions.distanceToSegment(center, southEast, box.getSouthWest()) >= radius &&
					functions.distanceToSegment(center, box.getSouthWest(), northWest) >= radius;
		} else {
			return false;
		}
	}

	/**
     * Returns true if <code>box</code> intersects the <code>circle</code>
     * @param box other bounding box
     * @param circle circle geometry
     * @return true if <code>box</code> intersects the <code>circle</code>
	 */

	public boolean boxIntersectsCircle(BoundingBox box, Circle circle) {
		// if box contains the center of a circle then...

		Point northWest = new Point(box.getNorth(), box.getWest());
		Point southEast = new Point(box.getSouth(), box.getEast());

		Point center = circle.getCenter();
		double radius = circle.getRadius();

		// A center covered by the box settles it at once. boxCoversPoint excludes the north and
		// east edges, but a center lying on one of them is 0 from that edge, so the edge test
		// below still returns true.
		if (boxCoversPoint(box, center)) {
			return true;
		} else {
			// box is bound to algebraic rectangle so we need to check all sides / edges

			return (functions.distanceToSegment(center, northWest, box.getNorthEast()) <= radius ||
					functions.distanceToSegment(center, box.getNorthEast(), southEast) <= radius ||
					functions.distanceToSegment(center, southEast, box.getSouthWest()) <= radius ||
					functions.distanceToSegment(center, box.getSouthWest(), northWest) <= radius);
		}
	}

	/**
	 * Returns distance from <code>circle</code> to <code>box</code>
	 * @param circle circle geometry
	 * @param box bounding rectangle
	 * @return distance between box and circle
	 */
	public double distanceCircleToBox(Circle circle, BoundingBox box) {
		return distanceFromBoxToCircle(box, circle);
	}

	/**
	 * Returns true if <code>point</code> is inside <code>box</code>.
	 * Note: this method and
	 * {@link #boxCoversPoint(BoundingBox, Point)} are semantically equivalent.
	 * @param box bounding rectangle
	 * @param point point geometry
	 * @return true if <code>point</code> is inside <code>box</code>
	 */
	public boolean boxContainsPoint(BoundingBox box, Point point) {
		return boxCoversPoint(box, point);
	}

	/**
     * Returns true if <code>point</code> is inside <code>box</code>
     * @param box bounding rectangle
     * @param point point geometry
     * @return true if <code>point</code> is inside <code>box</code>
     */
	public boolean boxCoversPoint(BoundingBox box, Point point) {
		// The test is half-open: south and west edges are inclusive, north and east edges
		// exclusive. For a latitude range 0..10, a point at latitude 0 is covered and one at 10 is
		// not. A point on the shared edge of two adjacent boxes is therefore covered by exactly
		// one of them.
		return (point.getLatitude() >= box.getSouth()) 
				&& point.getLatitude() < box.getNorth()
				&& point.getLongitude() >= box.getWest()
				&& point.getLongitude() < box.getEast();
	}

	/**
     * Returns the distance between two given circles
     * @param a first circle
     * @param b second circle
     * @return the distance between two given circles
     */
	public double distanceBetweenCircles(Circle a, Circle b) {
		double distance = distanceBetweenPoints(a.getCenter(), b.getCenter());
		double aRadius = a.getRadius();

		// This is the gap between the rims, clamped at 0. Centers 10 apart with radii 3 and 4 give
		// 3. Overlapping or tangent circles give 0.
		return Math.max(0.0, distance - (b.getRadius() + aRadius));
	}

	/**
     * Returns true if <code>box</code> completely contains <code>polygonal</code>
     * @param box bounding rectangle
     * @param polygonal polygonal
     * @return true if <code>box</code> completely contains <code>polygonal</code>
     */
	public boolean boxContainsPolygonal(final BoundingBox box, Polygonal polygonal) {
		throw new UnsupportedOperation();
	}

	/**
     * Returns true if <code>box</code> intersects <code>polygonal</code>
     * @param box bounding rectangle
     * @param polygonal polygonal
     * @return true if <code>box</code> intersects <code>polygonal</code>
     */
	public boolean boxIntersectsPolygonal(final BoundingBox box, Polygonal polygonal) {
		/**
		 * algorithm:
		 * 
		 * 	if any polygon vertex is within the box (coords equal or between pairs of coords of box)
		 *		return true;
		 *	else
		 *		if the bounding box of the polygon does not intersect the box
		 *			return false
		 *		if any of the polygon segments intersects any of the box edges
		 *			return true
		 * 		else
		 * 			if any of the box vertices lie within the polygon
		 * 				return true;
		 *		return false
		 */
		if (polygonal.getVerticesSize() == 0) {
			// An empty polygonal intersects nothing.
			return false;
		} else if (polygonal.getVerticesSize() == 1) {
			// A single vertex has no segments, so the test reduces to half-open point coverage.
			return boxCoversPoint(box, polygonal.getVertices().get(0));
		} else {

			// Vertex check:
			boolean intersects = false;
			// One vertex inside the box is enough. This cheap check runs before any segment work.
			for (Point v : polygonal.getVertices()) {
				if (boxCoversPoint(box, v)) {
					intersects = true;
					break;
				}
			}

			if (!intersects) {

				// If the bounding boxes are disjoint, no segment can cross the box, so the nested
				// segment walk is skipped. The comparison is strict, so bounding boxes that only
				// touch also return false here.
				if (!boxIntersectsBox(box, bounder.boundingBoxOf(polygonal))) return false;

				// Segment check:

				final ValueHolder found = new ValueHolder();
				// Every polygonal segment is tested against every box edge. found keeps the first
				// intersection point and stays null if none exists.
				functions.walkSegments(polygonal.getVertices(), new BoxEdgeHandler(this, box, found), polygonal instanceof Polygon);
				intersects = found.getValue() != null;

				// Finally, Box inside polygon check:
				if (!intersects && polygonal instanceof Polygon) {
					// This is reached only for a Polygon. A box lying wholly inside the polygon
					// has no polygon vertex inside it and no edge crossings, so one box corner
					// inside the polygon decides it.
					for (Point p : box.getVertices()) {
						if (pointWithinPolygonal(p, polygonal)) {
							intersects = true;
							break;
						}
					}
				}
			
			}
				
			return intersects;
		}
	}

	/**
	 * Returns the distance between <code>circle</code> and <code>point</code>
	 * @param circle circle geometry
	 * @param point point geometry
	 * @return the distance between <code>circle</code> and <code>point</code>
	 */
	public double distanceCircleToPoint(Circle circle, Point point) {
		// Same as distance between point and circle (commutative operation)
		return distancePointToCircle(point, circle);
	}

	/**
	 * Returns true if <code>child</code> is completely inside <code>parent</code>
	 * @param parent outer circle
	 * @param child inner box
	 * @return true if <code>child</code> is completely inside <code>parent</code>
	 */
	public boolean circleContainsBox(Circle parent, BoundingBox child) {
		// The box is contained only if all four corners are within the radius. A corner exactly on
		// the rim counts.
		Point northWest = new Point(child.getNorth(), child.getWest());
		Point southEast = new Point(child.getSouth(), child.getEast());

		Point northEast = new Point(child.getNorth(), child.getEast());
		Point southWest = new Point(child.getSouth(), child.getWest());

		Point center = parent.getCenter();
		double radius = parent.getRadius();

		/**
		 * compute whether every corner of the box is within the circle
		 */
		return ((functions.distance(center, northWest) <= radius) &&
				(functions.distance(center, southEast) <= radius) &&
				(functions.distance(center, northEast) <= radius) &&
				(functions.distance(center, southWest) <= radius));
	}

	/**
     * Returns true if <code>box</code> intersects with <code>circle</code>
     * @param circle circle geometry
     * @param box bounding rectangle
     * @return true if <code>box</code> intersects with <code>circle</code>
	 */
	public boolean circleIntersectsBox(Circle circle, BoundingBox box) {
		// Just an elegance: make processing uniform
		// used when calculating geometry intersection
		return boxIntersectsCircle(box, circle);
	}

	/**
	 * Returns distance between <code>circle</code> and <code>polygonal</code>
	 * @param circle circle geometry
	 * @param polygonal polygonal geometry
	 * @return distance between <code>circle</code> and <code>polygonal</code>
	 */
	public double distanceCircleToPolygonal(Circle circle, Polygonal polygonal) {
		return distancePolygonalToCircle(polygonal, circle);
	}

	/**
	 * Returns true if <code>child</code> is completely inside <code>parent</code>
	 * @param parent outer circle
	 * @param child inner circle
	 * @return true if <code>child</code> is completely inside <code>parent</code>
	 */
	public boolean circleContainsCircle(Circle parent, Circle child) {
		// The test is inclusive, so an internally tangent circle is contained. Parent radius 10,
		// child radius 4 and centers 6 apart give 6 + 4 <= 10, which is true.
		double distance = functions.distance(parent.getCenter(), child.getCenter());
		return distance + child.getRadius() <= parent.getRadius();
	}

	/**
	 * Returns true if <code>circle</code> intersects <code>other</code>
	 * @param circle circle geometry
	 * @param other second circle geometry
	 * @return true if <code>circle</code> intersects <code>other</code>
	 */
	public boolean circleIntersectsCircle(Circle circle, Circle other) {
		// The test is strict, so tangent circles do not intersect. Radii 3 and 4 with centers 7
		// apart give false, while distanceBetweenCircles reports 0 for the same pair.
		double distance = distanceBetweenPoints(circle.getCenter(), other.getCenter());
		return distance < other.getRadius() + circle.getRadius();
	}

	/**
	 * Returns distance between <code>geometry</code> and <code>other</code>
	 * @param geometry geometry
	 * @param other second geometry
	 * @return distance between <code>geometry</code> and <code>other</code>, or -1 if the types are not supported
	 */
	public double distanceBetweenGeometries(Geometry geometry, Geometry other) {
		// Every test runs without else, so the last matching pair wins. Unmatched pairs return -1,
		// and so does a null argument, because instanceof is false for null.
		double distance = -1; // stays -1 when no combination of types matches
		if ((geometry instanceof Point) && (other instanceof Point)) {
			distance = distanceBetweenPoints((Point)geometry, (Point)other);
		}
		if (geometry instanceof Point && other instanceof BoundingBox) {
			distance = distancePointToBox((Point)geometry, (BoundingBox)other);
		}

		if (geometry instanceof Point && other instanceof Circle) {
			distance = distancePointToCircle((Point)geometry, (Circle)other);
		}

		if (geometry instanceof Point && other instanceof Polygonal) {
			distance = distancePointToPolygonal((Point)geometry, (Polygonal)other);
		}

		if (geometry instanceof BoundingBox && other instanceof Point) {
			distance = distanceBoxToPoint((BoundingBox)geometry, (Point)other);
		}

		if (geometry instanceof BoundingBox && other instanceof BoundingBox) {
			distance = distanceBetweenBoxes((BoundingBox)geometry, (BoundingBox)other);
		}

		if (geometry instanceof BoundingBox && other instanceof Circle) {
			distance = distanceFromBoxToCircle((BoundingBox)geometry, (Circle)other);
		}

		if (geometry instanceof BoundingBox && other instanceof Polygonal) {
			distance = distanceBoxToPolygonal((BoundingBox)geometry, (Polygonal)other);
		}

		if (geometry instanceof Circle && other instanceof Point) {
			distance = distanceCircleToPoint((Circle)geometry, (Point)other);
		}

		if (geometry instanceof Circle && other instanceof BoundingBox) {
			distance = distanceCircleToBox((Circle)geometry, (BoundingBox)other);
		}

		if (geometry instanceof Circle && other instanceof Circle) {
			distance = distanceBetweenCircles((Circle)geometry, (Circle)other);
		}

		if (geometry instanceof Circle && other instanceof Polygonal) {
			distance = distanceCircleToPolygonal((Circle)geometry, (Polygonal)other);
		}

		if (geometry instanceof Polygonal && other instanceof Point) {
			distance = distancePolygonalToPoint((Polygonal)geometry, (Point)other);
		}

		if (geometry instanceof Polygonal && other instanceof BoundingBox) {
			distance = distancePolygonalToBox((Polygonal)geometry, (BoundingBox)other);
		}

		if (geometry instanceof Polygonal && other instanceof Circle) {
			distance = distancePolygonalToCircle((Polygonal)geometry, (Circle)other);
		}

		if (geometry instanceof Polygonal && other instanceof Polygonal) {
			distance = distanceBetweenPolygonals((Polygonal)geometry, (Polygonal)other);
		}
		return distance;
	}

	/**
	 * Returns true if <code>circle</code> contains <code>point</code>
	 * @param circle circle geometry
	 * @param point point geometry
	 * @return true if <code>circle</code> contains <code>point</code>
	 */
	public boolean circleContainsPoint(Circle circle, Point point) {
		return isPointWithinCircle(circle, point);
	}

	/**
	 * Returns true if <code>point</code> is within <code>circle</code>
	 * @param circle circle geometry
	 * @param point point geometry
	 * @return true if <code>point</code> is within <code>circle</code>
	 */
	public boolean isPointWithinCircle(Circle circle, Point point) {
		double distance = distanceBetweenPoints(circle.getCenter(), point);
		// The test is inclusive, so a point exactly on the rim is within the circle.
		return distance <= circle.getRadius();
	}

	/**
	 * Returns distance between <code>point</code> and <code>circle</code>
	 * @param point point geometry
	 * @param circle circle geometry
	 * @return distance between <code>point</code> and <code>circle</code>
	 */
	public double distancePointToCircle(Point point, Circle circle) {
		// A point inside the circle is at distance 0, not negative.
		return Math.max(
				distanceBetweenPoints(circle.getCenter(), point) - circle.getRadius(),
				0.0
		);
	}

	public boolean circleContainsPolygonal(Circle circle, Polygonal polygonal) {
		throw new UnsupportedOperation();
	}

	/**
	 * Returns true if <code>circle</code> intersects <code>polygonal</code>
	 * @param circle circle geometry
	 * @param polygonal polygonal geometry
	 * @return true if <code>circle</code> intersects <code>polygonal</code>
	 */
	public boolean circleIntersectsPolygonal(final Circle circle, Polygonal polygonal) {
		// A center inside a Polygon means intersection without any segment walk. Open polygonals
		// skip this test because they enclose nothing.
		final ValueHolder inside = new ValueHolder(false);
		if (polygonal instanceof Polygon && polygonalContainsPoint(polygonal, circle.getCenter())) {
			inside.setValue(true);
		} else {
		// Does a segment come within the circle radius?
			functions.walkSegments(polygonal.getVertices(), new GeoFunctions.SegmentVisitor() {
				@Override
				public void visit(final Point startSegment, final Point endSegment, ValueHolder stop) {
						double distance = functions.distanceToSegment(circle.getCenter(), startSegment, endSegment);
						// inside is overwritten on every segment. Stopping as soon as it becomes
						// true keeps a hit from being reset by a later segment. If no segment is
						// visited, the result stays false.
						inside.setValue(distance <= circle.getRadius());
						stop.setValue((Boolean) inside.getValue());
					}
				}
			, polygonal instanceof Polygon);
		}
		return (Boolean) inside.getValue();
	}

	/**
	 * Returns the distance between <code>point1</code> and <code>point2</code>
	 * @param point1 first point
	 * @param point2 second point
	 * @return the distance between <code>point1</code> and <code>point2</code>
	 */
	public double distanceBetweenPoints(Point point1, Point point2) {
		return functions.distance(point1, point2);
	}

	/**
	 * Only a Polygon can act as the container here, so an open polygonal contains nothing. Null
	 * arguments give false. The box/circle pair asks whether the circle lies inside the box. The
	 * polygon/circle pair asks whether the circle lies inside the polygon.
	 */
	public boolean geometryContainsGeometry(Geometry geometry, Geometry other) {
		boolean contains = false;

		if (geometry instanceof BoundingBox && other instanceof Point) {
			contains = boxContainsPoint((BoundingBox) geometry, (Point) other);
		}

		if (geometry instanceof BoundingBox && other instanceof BoundingBox) {
			contains = boxContainsBox((BoundingBox) geometry, (BoundingBox) other);
		}

		if (geometry instanceof BoundingBox && other instanceof Circle) {
			contains = boxContainsCircle((BoundingBox) geometry, (Circle) other);
		}

		if (geometry instanceof BoundingBox && other instanceof Polygonal) {
			contains = boxContainsPolygonal((BoundingBox) geometry, (Polygonal) other);
		}

		if (geometry instanceof Circle && other instanceof Point) {
			contains = circleContainsPoint((Circle) geometry, (Point) other);
		}

		if (geometry instanceof Circle && other instanceof BoundingBox) {
			contains = circleContainsBox((Circle) geometry, (BoundingBox) other);
		}

		if (geometry instanceof Circle && other instanceof Circle) {
			contains = circleContainsCircle((Circle) geometry, (Circle) other);
		}

		if (geometry instanceof Circle && other instanceof Polygonal) {
			contains = circleContainsPolygonal((Circle) geometry, (Polygonal) other);
		}

		if (geometry instanceof Polygon && other instanceof Point) {
			contains = polygonContainsPoint((Polygon) geometry, (Point) other);
		}

		if (geometry instanceof Polygon && other instanceof BoundingBox) {
			contains = polygonContainsBox((Polygon) geometry, (BoundingBox) other);
		}

		if (geometry instanceof Polygon && other instanceof Circle) {
			contains = polygonContainsCircle((Polygon) geometry, (Circle) other);
		}

		if (geometry instanceof Polygon && other instanceof Polygonal) {
			contains = polygonContainsPolygonal((Polygon) geometry, (Polygonal) other);
		}

		return contains;
	}

	/**
	 * Null arguments give false. Points intersect only when Point.equals holds. A point on a box's
	 * north or east edge does not intersect the box, because the coverage test is half-open.
	 */
	public boolean geometryIntersectsGeometry(Geometry geometry, Geometry other) {
		boolean intersects = false;
		if (geometry instanceof Point && other instanceof Point) {
			intersects = pointsEqual((Point) geometry, (Point) other);
		}

		if (geometry instanceof Point && other instanceof BoundingBox) {
			intersects = pointWithinBox((Point) geometry, (BoundingBox) other);
		}

		if (geometry instanceof Point && other instanceof Circle) {
			intersects = pointWithinCircle((Point) geometry, (Circle) other);
		}

		if (geometry instanceof Point && other instanceof Polygonal) {
			intersects = pointWithinPolygonal((Point) geometry, (Polygonal) other);
		}

		if (geometry instanceof BoundingBox && other instanceof Point) {
			intersects = boxCoversPoint((BoundingBox) geometry, (Point) other);
		}

		if (geometry instanceof BoundingBox && other instanceof BoundingBox) {
			intersects = boxIntersectsBox((BoundingBox) geometry, (BoundingBox) other);
		}

		if (geometry instanceof BoundingBox && other instanceof Circle) {
			intersects = boxIntersectsCircle((BoundingBox) geometry, (Circle) other);
		}

		if (geometry instanceof BoundingBox && other instanceof Polygonal) {
			intersects = boxIntersectsPolygonal((BoundingBox) geometry, (Polygonal) other);
		}

		if (geometry instanceof Circle && other instanceof Point) {
			intersects = isPointWithinCircle((Circle) geometry, (Point) other);
		}

		if (geometry instanceof Circle && other instanceof BoundingBox) {
			intersects = circleIntersectsBox((Circle) geometry, (BoundingBox) other);
		}

		if (geometry instanceof Circle && other instanceof Circle) {
			intersects = circleIntersectsCircle((Circle) geometry, (Circle) other);
		}

		if (geometry instanceof Circle && other instanceof Polygonal) {
			intersects = circleIntersectsPolygonal((Circle) geometry, (Polygonal) other);
		}

		if (geometry instanceof Polygonal && other instanceof Point) {
			intersects = polygonalContainsPoint((Polygonal) geometry, (Point) other);
		}

		if (geometry instanceof Polygonal && other instanceof BoundingBox) {
			intersects = polygonalIntersectsBox((Polygonal) geometry, (BoundingBox) other);
		}

		if (geometry instanceof Polygonal && other instanceof Circle) {
			intersects = polygonalIntersectsCircle((Polygonal) geometry, (Circle) other);
		}

		if (geometry instanceof Polygonal && other instanceof Polygonal) {
			intersects = polygonalIntersectsPolygonal((Polygonal) geometry, (Polygonal) other);
		}
		return intersects;
	}

	public boolean pointWithinCircle(Point point, Circle circle) {
		return isPointWithinCircle(circle, point);
	}

	/**
	 * Returns distance between <code>target</code> and <code>polygonal</code>
	 * @param target target point
	 * @param polygonal polygonal
	 * @return distance between <code>target</code> and <code>polygonal</code>
	 */
	public  double distancePointToPolygonal(final Point target, Polygonal polygonal) {
		// Returns the smallest point-to-segment distance. It stays NaN if walkSegments visits no
		// segment. A polyline's first and last vertices are not joined.
		final ValueHolder current = new ValueHolder();
		final ValueHolder minimum = new ValueHolder(Double.NaN);

		functions.walkSegments(polygonal.getVertices(), new GeoFunctions.SegmentVisitor() {
			@Override
			public void visit(Point startVertex, Point endVertex, ValueHolder stop) {
				current.setValue(functions.distanceToSegment(target, startVertex, endVertex));
				
				Double currentValue = (Double) current.getValue();
				Double minimumValue = (Double) minimum.getValue();
				
				// Set minimum to current distance if it hasn't been set yet or if current is lower than it
				if (Double.isNaN(minimumValue) || currentValue < minimumValue) {
					minimum.setValue(currentValue);
				}

				// If min is less than or equal to tolerance, it means that the point is on one of the polygon edges, so we can stop
				if ((Double) minimum.getValue() <= 1e-13) {
					minimum.setValue(0.0);
					stop.setValue(true);
				}
			}
		}, polygonal instanceof Polygon);
		return (Double) minimum.getValue();
	}

	/**
	 * Returns true if <code>point</code> is inside <code>box</code>
	 * @param point point geometry
	 * @param box bounding rectangle
	 * @return true if <code>point</code> is inside <code>box</code>
	 */
	public boolean pointWithinBox(Point point, BoundingBox box) {
		return boxContainsPoint(box, point);
	}

	/**
	 * Returns the distance between <code>polygonal</code> and <code>box</code>
	 * @param polygonal polygonal
	 * @param box bounding rectangle
	 * @return the distance between <code>polygonal</code> and <code>box</code>
	 */
	public double distancePolygonalToBox(Polygonal polygonal, BoundingBox box) {
		return distanceBoxToPolygonal(box, polygonal);
	}

	/**
	 * Returns distance between <code>polygonal</code> and <code>circle</code>
	 * @param polygonal polygonal geometry
	 * @param circle circle geometry
	 * @return distance between <code>polygonal</code> and <code>circle</code>
	 */
	public double distancePolygonalToCircle(Polygonal polygonal, Circle circle) {
		// Distance from the center to the polygonal, less the radius, clamped at 0. A center 8
		// away with radius 3 gives 5.
		return Math.max(0.0, distancePointToPolygonal(circle.getCenter(), polygonal) - circle.getRadius());
	}

	/**
	 * Returns true if <code>point</code> is inside <code>polygonal</code>
	 * @param point point geometry
	 * @param polygonal polygonal
	 * @return true if <code>point</code> is inside <code>polygonal</code>
     */
	public abstract boolean pointWithinPolygonal(Point point, Polygonal polygonal);

	/**
	 * Returns distance between <code>polygonal</code> and <code>point</code>
	 * @param polygonal polygonal
	 * @param point point geometry
	 * @return distance between <code>polygonal</code> and <code>point</code>
     */
	public double distancePolygonalToPoint(Polygonal polygonal, Point point) {
		return distancePointToPolygonal(point, polygonal);
	}

	/**
	 * Returns true if <code>point1</code> is equal <code>point2</code>
	 * @param point1 first point
	 * @param point2 second point
	 * @return true if <code>point1</code> is equal <code>point2</code>
	 */
	public boolean pointsEqual(Point point1, Point point2) {
		// Equality is whatever Point.equals defines. No distance tolerance is applied.
		return point1.equals(point2);
	}

	/**
	 * Returns the distance between <code>polygonal</code> and <code>other</code>
	 * @param polygonal polygonal
	 * @param other other polygonal
	 * @return the distance between <code>polygonal</code> and <code>other</code>
	 */
	public double distanceBetweenPolygonals(final Polygonal polygonal, final Polygonal other) {
		// work out all distances from vertices of each polygonal
		// to edges of the other

		final ValueHolder minimum = new ValueHolder(Double.NaN);

		// Each pass closes the ring according to the type of the polygonal whose segments are
		// walked, so the two passes may differ.
		functions.walkSegments(polygonal.getVertices(), new GeoFunctions.SegmentVisitor() {
			@Override
			public void visit(final Point startVertex, final Point endVertex, ValueHolder stop) {
				other.enumerateVertices(new IPolygonal.IVertexHandler() {
					@Override
					public void handleVertex(Point vertex, ValueHolder stop) {
						double distance = functions.distanceToSegment(vertex, startVertex, endVertex);
						if (Double.isNaN((Double)minimum.getValue()) || distance < (Double)minimum.getValue()) {
							minimum.setValue(distance);
						}

						stop.setValue((Double)minimum.getValue() <= 1e-13);
					}	
				});
				stop.setValue((Double)minimum.getValue() <= 1e-13);
			}
		}, polygonal instanceof Polygon);

		// If the first pass already reached the 1e-13 tolerance, this pass stops after its first
		// vertex-to-segment pair.
		functions.walkSegments(other.getVertices(), new GeoFunctions.SegmentVisitor() {
			@Override
			public void visit(final Point startVertex, final Point endVertex, ValueHolder stop) {
				polygonal.enumerateVertices(new IPolygonal.IVertexHandler() {
					@Override
					public void handleVertex(Point vertex, ValueHolder stop) {
						double distance = functions.distanceToSegment(vertex, startVertex, endVertex);
						if (Double.isNaN((Double)minimum.getValue()) || distance < (Double)minimum.getValue()) {
							minimum.setValue(distance);
						}

						stop.setValue((Double)minimum.getValue() <= 1e-13);
					}	
				});
				stop.setValue((Double)minimum.getValue() <= 1e-13);
			}
		}, other instanceof Polygon);
		return (Double)minimum.getValue();
	}

	/**
	 * Returns true if <code>polygonal</code> intersects <code>box</code>
	 * @param polygonal polygonal
	 * @param box bounding rectangle
     * @return true if <code>polygonal</code> intersects <code>box</code>
     */
	public boolean polygonalIntersectsBox(Polygonal polygonal, BoundingBox box) {
		// This is boxIntersectsPolygonal with the arguments swapped.
		return boxIntersectsPolygonal(box, polygonal);
	}

	/**
     * Returns true if <code>polygonal</code> intersects <code>circle</code>
     * @param polygonal polygonal
     * @param circle circle geometry
     * @return true if <code>polygonal</code> intersects <code>circle</code>
     */
	public boolean polygonalIntersectsCircle(Polygonal polygonal, Circle circle) {
		return circleIntersectsPolygonal(circle, polygonal);
	}

	public boolean polygonContainsBox(Polygon polygon, BoundingBox box) {
		throw new UnsupportedOperation();
	}
	
	/**
     * Returns true if <code>polygonal</code> contains <code>point</code>
     * @param polygonal polygonal
     * @param point point geometry
     * @return true if <code>polygonal</code> contains <code>point</code>
     */
	public boolean polygonalContainsPoint(Polygonal polygonal, Point point) {
		return pointWithinPolygonal(point, polygonal);
	}

	public boolean polygonalIntersectsPolygonal(Polygonal polygonal, Polygonal other) {

		// The comparison is strict, so polygonals whose bounding boxes only touch return false
		// before any segment work.
		if (!boxIntersectsBox(bounder.boundingBoxOf(polygonal), bounder.boundingBoxOf(other))) return false;

		boolean intersects = false;

		final ValueHolder found = new ValueHolder();
		// Every segment of the first polygonal is tested against every segment of the second.
		// found keeps the first crossing point.
		functions.walkSegments(polygonal.getVertices(), 
				new PolygonEdgeHandler(this, other, found),
				polygonal instanceof Polygon);
		intersects = found.getValue() != null;

		// With no crossing, the second may lie wholly inside the first. Only a Polygon can enclose
		// anything.
		if (!intersects && polygonal instanceof Polygon) {
			for (Point point : other.getVertices()) {
				if (pointWithinPolygonal(point, polygonal)) {
					intersects = true;
					break;
				}
			}
		}

		// This is the converse case: the first lies wholly inside the second.
		if (!intersects && other instanceof Polygon) {
			for (Point point : polygonal.getVertices()) {
				if (pointWithinPolygonal(point, other)) {
					intersects = true;
					break;
				}
			}
		}

		return intersects;
	}

	public boolean polygonContainsPoint(Polygon polygon, Point point) {
		return pointWithinPolygonal(point, polygon);
	}

	public boolean polygonContainsPolygonal(Polygon polygon, Polygonal polygonal) {
		throw new UnsupportedOperation();
	}

	/**
	 * This returns true when the circle lies inside the polygon. The center must be inside, and no
	 * edge may come within the radius.
	 */
	public boolean polygonContainsCircle(Polygon polygon, final Circle circle) {
		final ValueHolder inside = new ValueHolder(false);
		if (polygonContainsPoint(polygon, circle.getCenter())) {
			// The polygon ring is always closed here. The walk stops at the first edge within the
			// radius.
			functions.walkSegments(polygon.getVertices(), new GeoFunctions.SegmentVisitor() {
				@Override
				public void visit(final Point startSegment, final Point endSegment, ValueHolder stop) {
						inside.setValue(
							functions.distanceToSegment(circle.getCenter(), startSegment, endSegment) <= circle.getRadius());
						stop.setValue((Boolean) inside.getValue());
					}
				}
			, true);
			// An edge exactly one radius away counts as reaching the circle and gives false.
			// boxContainsCircle accepts that same case.
			return !(Boolean) inside.getValue();
		}
		return false;
	}

	public abstract double distancePointToBox(Point point, BoundingBox box);
}
