/*
 * Treats an ordered sequence of edges as one continuous path, and converts between points on that
 * path and a location from 0 at its start to 1 at its end. Point lookups scan the edges in order
 * and stop at the first edge whose isPointOnEdge accepts the point, so a point shared by two edges
 * belongs to the earlier one. Both location conversions recompute the edge lengths over the whole
 * sequence on each call. getAbscissaPoints crosses each edge with a vertical segment to collect
 * the distinct points at a given x.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.Coordinate;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public abstract class AbstractEnvelope<V extends Vertex, E extends Edge<V>> implements Envelope<V, E> {
	/**
	 * Edges constituting the envelope
	 */
	protected final Sequence<E> envelopeEdges;

	/**
	 * Only constructor
	 * 
	 * @param envelopeEdges
	 *            edges the envelope will be based on
	 */
	protected AbstractEnvelope(Sequence<E> envelopeEdges) {
		// The sequence's order sets the direction of travel that every location method below
		// follows.
		this.envelopeEdges = envelopeEdges;
	}

	@Override
	public int getEnvelopeEdgeCount() {
		return envelopeEdges.size();
	}

	@Override
	public <F extends Edge<? extends V>> boolean isEdgeInEnvelope(F edge) {
		return envelopeEdges.contains2(edge);
	}

	@Override
	public boolean isPointInEnvelope(Point2D point) {
		for (E envelopeEdge : envelopeEdges) {
			if (envelopeEdge.isPointOnEdge(point)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public double getAbsoluteLocationOfPointInEnvelope(Point2D point) {
		// Returning NaN here keeps concernedEdge non-null below, because the next loop uses the
		// same test and so always finds an edge.
		if (!isPointInEnvelope(point)) {
			return Double.NaN;
		}
		E concernedEdge = null;
		for (E edge : envelopeEdges) {
			if (edge.isPointOnEdge(point)) {
				concernedEdge = edge;
				break;
			}
		}
		double totalLength = 0.0;
		for (E edge : envelopeEdges) {
			totalLength += edge.getLength();
		}
		// Sums the lengths of the edges before the concerned one, then adds the distance from that
		// edge's inputting vertex to the point; with edges of lengths 3 and 1 and a point 0.5
		// along the second, this gives (3 + 0.5) / 4 = 0.875.
		double currentLength = 0.0;
		for (E edge : envelopeEdges) {
			if (edge == concernedEdge) {
				break;
			}
			currentLength += edge.getLength();
		}
		currentLength += getInputtingVertexForEdge(concernedEdge).distance(point);
		return currentLength / totalLength;
	}

	@Override
	public Point2D getPointAtAbsoluteLocationInEnvelope(double absoluteLocation) {
		if (Double.isNaN(absoluteLocation)) {
			return null;
		}
		// Clamping first means any value outside [0, 1] ends at an exact endpoint through the two
		// shortcuts below.
		if (absoluteLocation < 0.0) {
			// out-of-bound value allowed
			absoluteLocation = 0.0;
		} else if (absoluteLocation > 1.0) {
			// out-of-bound value allowed
			absoluteLocation = 1.0;
		}
		if (absoluteLocation == 0.0) {
			return getInputtingVertexForEdgeAt(0).getPoint2D();
		}
		if (absoluteLocation == 1.0) {
			return getOutputtingVertexForEdgeAt(envelopeEdges.size() - 1).getPoint2D();
		}
		// Each length is divided by the total, so the fractions sum to 1 and can be compared
		// directly with absoluteLocation.
		double[] edgeLengths = new double[envelopeEdges.size()];
		double totalLength = 0.0;
		for (int i = 0; i < envelopeEdges.size(); i++) {
			edgeLengths[i] = envelopeEdges.get(i).getLength();
			totalLength += edgeLengths[i];
		}
		for (int i = 0; i < envelopeEdges.size(); i++) {
			edgeLengths[i] /= totalLength;
		}
		// Subtracts each passed fraction until the remainder falls inside an edge, then
		// interpolates between that edge's vertices; with fractions 0.75 and 0.25, a location of
		// 0.875 leaves 0.125 on the second edge, which gives a factor of 0.5, its midpoint.
		for (int i = 0; i < envelopeEdges.size(); i++) {
			if (absoluteLocation < edgeLengths[i]) {
				// found
				double factor = absoluteLocation / edgeLengths[i];
				V inputtingVertex = getInputtingVertexForEdgeAt(i);
				V outputtingVertex = getOutputtingVertexForEdgeAt(i);
				return new Point2D.Double((1 - factor) * inputtingVertex.getX() + factor * outputtingVertex.getX(),
						(1 - factor) * inputtingVertex.getY() + factor * outputtingVertex.getY());
			}
			// next edge
			absoluteLocation -= edgeLengths[i];
		}
		// Reached only when floating-point leftovers keep the remainder from dropping below the
		// last fraction, so the end vertex is returned.
		return getOutputtingVertexForEdgeAt(envelopeEdges.size() - 1).getPoint2D();
	}

	@Override
	public Sequence<E> getEnvelopeEdges() {
		// Callers get the result of cloneSequence rather than the field itself.
		return envelopeEdges.cloneSequence();
	}

	@Override
	public void printEdges() {
		// TODO: log
		System.out.println(envelopeEdges.toString());
	}

	@Override
	public void printVertices() {
		// TODO: log
		System.out.println(getEnvelopeVertices().toString());
	}

	@Override
	public E getEdgeAtPoint(Point2D point) {
		for (E envelopeEdge : envelopeEdges) {
			if (envelopeEdge.isPointOnEdge(point)) {
				return envelopeEdge;
			}
		}
		return null;
	}

	@Override
	public Sequence<Point2D> getAbscissaPoints(double abscissa) {
		List2<Point2D> abscissaPoints = new SmartList<Point2D>();
		RobustLineIntersector lineIntersector = null;
		// Only the first intersection point is kept for each edge.
		for (E envelopeEdge : envelopeEdges) {
			// abscissa is expected to be included in the envelope (only check
			// on edge point)
			double y1 = Math.min(envelopeEdge.getVertex1().getY(), envelopeEdge.getVertex2().getY()) - 1;
			double y2 = Math.max(envelopeEdge.getVertex1().getY(), envelopeEdge.getVertex2().getY()) + 1;
			if (lineIntersector == null) {
				lineIntersector = new RobustLineIntersector();
			}
			// vertical segment at the abscissa, slightly exceeding the edge height range
			lineIntersector.computeIntersection(
					new Coordinate(envelopeEdge.getVertex1().getX(), envelopeEdge.getVertex1().getY()),
					new Coordinate(envelopeEdge.getVertex2().getX(), envelopeEdge.getVertex2().getY()),
					new Coordinate(abscissa, y1), new Coordinate(abscissa, y2));
			if (!lineIntersector.hasIntersection()) {
				continue;
			}
			Coordinate intersection = lineIntersector.getIntersection(0);
			Point2D pointToAdd = new Point2D.Double(intersection.x, intersection.y);
			// Consecutive edges that meet at the abscissa both report their shared vertex; this
			// equality check keeps it only once.
			boolean sameFound = false;
			for (Point2D abscissaPoint : abscissaPoints) {
				if (abscissaPoint.equals(pointToAdd)) {
					sameFound = true;
					break;
				}
			}
			if (!sameFound) {
				abscissaPoints.add(pointToAdd);
			}
		}
		return abscissaPoints;
	}
}
