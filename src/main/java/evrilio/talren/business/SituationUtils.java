package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.regex.Matcher;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.generic.GenericEnvelope;

/**
 * Static helpers for naming situations and for placing oriented division points along an interval
 * of a slope envelope.
 */
public final class SituationUtils {
	private SituationUtils() {
	}

	public static final Situation NULL_SITUATION = new StandardSituation();

	/**
	 * Appends or increments a trailing " (n)" counter, so "Cut (2)" becomes "Cut (3)" and "Cut"
	 * becomes "Cut (1)".
	 */
	public static String getNextValidName(String previousName) {
		Matcher matcher = java.util.regex.Pattern.compile(".* \\(([0-9]+)\\)").matcher(previousName);
		if (matcher.matches()) {
			int nextValidNumber;
			// A digit run too long for an int makes parseInt throw, so the name is then treated as
			// having no counter.
			try {
				nextValidNumber = Integer.parseInt(matcher.group(1));
			} catch (NumberFormatException e) {
				return previousName + " (1)";
			}
			try {
				// Cuts at the last "(" so only the trailing counter is replaced, leaving any
				// earlier parentheses in the name untouched.
				return previousName.substring(0, previousName.lastIndexOf("(")) + "(" + (nextValidNumber + 1)
						+ ")";
			} catch (IndexOutOfBoundsException e) {
				return previousName + " (1)";
			}
		} else {
			return previousName + " (1)";
		}
	}

	/**
	 * Builds the localized "situation N" name, with N one past both the highest number already
	 * used and the situation count.
	 */
	public static String getNextValidName(ReadOnlyStage stage) {
		int maxIndex = 0;
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(Resource.getLabel("situation") + " ([0-9]+)");
		for (ReadOnlySituation situation : stage.getSituations()) {
			Matcher matcher = pattern.matcher(situation.getName());
			if (matcher.matches()) {
				try {
					int number = Integer.parseInt(matcher.group(1));
					if (number > maxIndex) {
						maxIndex = number;
					}
				} catch (NumberFormatException e) {
					continue;
				}
			}
		}
		// Taking the count as a floor keeps N unique even when existing situations were renamed;
		// with three situations named "situation 1" and two others, the result is "situation 4".
		maxIndex = Math.max(maxIndex, stage.getSituationCount());
		return Resource.getLabel("situation") + " " + (maxIndex + 1);
	}

	/**
	 * Spreads division points over edges envelopeEdgeIndex1..envelopeEdgeIndex2, giving each edge
	 * a share proportional to the fraction of it the interval covers, not to absolute length.
	 */
	public static <V extends Vertex, E extends Edge<V>> Sequence<OrientedDivision> computeHistoricalIntervalDivisions(
			GenericEnvelope<V, E> slopeEnvelope, int envelopeEdgeIndex1, int envelopeEdgeIndex2, Point2D leftIntervalPoint,
			Point2D rightIntervalPoint, int intervalDivisionCount) {
		// A reversed edge range yields an empty sequence rather than an error.
		if (envelopeEdgeIndex2 < envelopeEdgeIndex1) {
			return new SmartList<OrientedDivision>();
		}
		// Computes the edges coming into play
		E[] inputEdges = (E[]) (new Edge[envelopeEdgeIndex2 - envelopeEdgeIndex1 + 1]);
		for (int i = 0; i < inputEdges.length; i++) {
			inputEdges[i] = slopeEnvelope.getEnvelopeEdges().get(envelopeEdgeIndex1 + i);
		}
		// "leftAndRightPoints" has got as many items as the number of needed envelope edges. Each item
		// is associated with a needed edge, and is equal to the "left" and "right" points belonging to
		// the edge, that we consider for this usage.
		Point2D[][] leftAndRightPoints = new Point2D[envelopeEdgeIndex2 - envelopeEdgeIndex1 + 1][];
		// With a single edge, both interval ends lie on it, so no envelope vertex bounds the used
		// portion.
		if (envelopeEdgeIndex1 == envelopeEdgeIndex2) {
			leftAndRightPoints[0] = new Point2D[] {leftIntervalPoint, rightIntervalPoint};
		} else {
			for (int i = 0; i < leftAndRightPoints.length; i++) {
				if (i == 0) {
					leftAndRightPoints[i] = new Point2D[] {leftIntervalPoint,
						slopeEnvelope.getOutputtingVertexForEdgeAt(envelopeEdgeIndex1).getPoint2D()};
				} else if (i == leftAndRightPoints.length - 1) {
					leftAndRightPoints[i] = new Point2D[] {slopeEnvelope.getInputtingVertexForEdgeAt(envelopeEdgeIndex2).getPoint2D(),
						rightIntervalPoint};
				} else {
					leftAndRightPoints[i] = new Point2D[] {
						slopeEnvelope.getInputtingVertexForEdgeAt(envelopeEdgeIndex1 + i).getPoint2D(),
						slopeEnvelope.getOutputtingVertexForEdgeAt(envelopeEdgeIndex1 + i).getPoint2D()};
				}
			}
		}
		// We now compute the allocation of division points (historical ones) for each needed edge, in
		// proportion with the ratio of sizes (considered edges portions to edges themselves).
		// The first thing to do is to compute the lengths of the edges and of their used portions.
		double[] realLengths = new double[envelopeEdgeIndex2 - envelopeEdgeIndex1 + 1];
		for (int i = 0; i < realLengths.length; i++) {
			realLengths[i] = inputEdges[i].getLength();
		}
		double[] usedLengths = new double[envelopeEdgeIndex2 - envelopeEdgeIndex1 + 1];
		for (int i = 0; i < usedLengths.length; i++) {
			usedLengths[i] = leftAndRightPoints[i][0].distance(leftAndRightPoints[i][1]);
		}
		// The ratios of used lengths to real lengths are now computed
		double[] ratios = new double[envelopeEdgeIndex2 - envelopeEdgeIndex1 + 1];
		double totalRatio = 0d;
		for (int i = 0; i < ratios.length; i++) {
			// An edge of zero length gives an infinite or NaN ratio here.
			ratios[i] = usedLengths[i] / realLengths[i];
			totalRatio += ratios[i];
		}
		// The number of divisions for each interval is then computed with the ratios
		double[] counts = new double[envelopeEdgeIndex2 - envelopeEdgeIndex1 + 1];
		for (int i = 0; i < counts.length; i++) {
			// Example: ratios 1.0 and 0.5 with 6 divisions give counts 4 and 2, possibly
			// fractional in general.
			counts[i] = intervalDivisionCount * ratios[i] / totalRatio;
		}
		// The distances between the points dividing each interval are now computed
		double[] deltas = new double[envelopeEdgeIndex2 - envelopeEdgeIndex1 + 1];
		for (int i = 0; i < deltas.length; i++) {
			// An unused edge portion has a zero count; it gets a unit delta so that the loop below
			// steps past it at once, carrying the leftover fraction of a step onto the next edge.
			deltas[i] = usedLengths[i] == 0d ? 1d : usedLengths[i] / counts[i];
		}
		// Computes the points
		List2<Point2D> points = new SmartList<Point2D>();
		points.add(leftIntervalPoint);
		int currentSegmentIndex = 0;
		double currentSegmentPosition = 0d;
		// Each pass either emits one point or moves to the next edge; i-- keeps a move from
		// consuming a division.
		for (int i = 0; i < intervalDivisionCount; i++) {
			currentSegmentPosition += deltas[currentSegmentIndex];
			// The small tolerance stops rounding from pushing the last point of an edge onto the
			// next edge.
			if (currentSegmentPosition > usedLengths[currentSegmentIndex] + 0.000001) {
				currentSegmentPosition -= deltas[currentSegmentIndex];
				// Converts the leftover fraction of a step on the old edge into an offset, in
				// deltas, on the next edge, so spacing stays continuous across the vertex.
				currentSegmentPosition = 1 - (counts[currentSegmentIndex] - currentSegmentPosition / deltas[currentSegmentIndex]);
				currentSegmentIndex++;
				currentSegmentPosition *= deltas[currentSegmentIndex];
				currentSegmentPosition -= deltas[currentSegmentIndex];
				i--;
			} else {
				// This condition won't be verified in exact math, but might be when dealing with real
				// numbers
				if (currentSegmentPosition > usedLengths[currentSegmentIndex]) {
					currentSegmentPosition = usedLengths[currentSegmentIndex];
				}
				double factor = currentSegmentPosition / usedLengths[currentSegmentIndex];
				double x = (1 - factor) * leftAndRightPoints[currentSegmentIndex][0].getX()
						+ factor * leftAndRightPoints[currentSegmentIndex][1].getX();
				double y = (1 - factor) * leftAndRightPoints[currentSegmentIndex][0].getY()
						+ factor * leftAndRightPoints[currentSegmentIndex][1].getY();
				points.add(new Point2D.Double(x, y));
			}
		}
		return computeIntervalDivisions(points, slopeEnvelope);
	}

	/**
	 * Places intervalDivisionCount + 1 points evenly in absolute envelope location between the two
	 * interval points, ends included.
	 */
	public static <V extends Vertex, E extends Edge<V>> Sequence<OrientedDivision> computeRegularIntervalDivisions(
			GenericEnvelope<V, E> slopeEnvelope, int envelopeEdgeIndex1, int envelopeEdgeIndex2, Point2D leftIntervalPoint,
			Point2D rightIntervalPoint, int intervalDivisionCount) {
		if (envelopeEdgeIndex2 < envelopeEdgeIndex1) {
			return new SmartList<OrientedDivision>();
		}
		// We convert the points to their absolute location in the envelope
		double leftRatio = slopeEnvelope.getAbsoluteLocationOfPointInEnvelope(leftIntervalPoint);
		double rightRatio = slopeEnvelope.getAbsoluteLocationOfPointInEnvelope(rightIntervalPoint);
		// We now divide sequentially the interval in as many intervals as necessary
		List2<Point2D> points = new SmartList<Point2D>();
		for (int i = 0; i <= intervalDivisionCount; i++) {
			// An intervalDivisionCount of zero gives 0/0, so the single point uses a NaN location.
			double absolute = (double) i / intervalDivisionCount;
			double ratio = leftRatio * (1 - absolute) + rightRatio * absolute;
			points.add(slopeEnvelope.getPointAtAbsoluteLocationInEnvelope(ratio));
		}
		return computeIntervalDivisions(points, slopeEnvelope);
	}

	/**
	 * Gives each point an angle perpendicular to the envelope: the edge normal, or at a vertex the
	 * average of the adjacent edges' directions.
	 */
	private static <V extends Vertex, E extends Edge<V>> Sequence<OrientedDivision> computeIntervalDivisions(
			Sequence<Point2D> points, GenericEnvelope<V, E> slopeEnvelope) {
		OrientedDivision[] orientedDivisions = new OrientedDivision[points.size()];
		for (int i = 0; i < orientedDivisions.length; i++) {
			V vertex = null;
			for (V v : slopeEnvelope.getEnvelopeVertices()) {
				// A point matching an envelope vertex is handled separately because it does not
				// lie inside a single edge.
				if (PointUtils.equals(points.get(i), v.getPoint2D())) {
					vertex = v;
					break;
				}
			}
			if (vertex != null) {
				// At the first point only the outgoing edge is used, since the interval starts
				// there.
				if (i == 0) {
					E nextEdge = slopeEnvelope.getInputtingEdgeAtPoint(vertex.getPoint2D());
					double nextAngle = Tools.getAbsoluteAngle(vertex.getPoint2D(),
							slopeEnvelope.getOutputtingVertexForEdge(nextEdge).getPoint2D());
					orientedDivisions[i] = new DefaultOrientedDivision(points.get(i), nextAngle + Math.PI / 2);
				} else if (i == orientedDivisions.length - 1) {
					E previousEdge = slopeEnvelope.getOutputtingEdgeAtPoint(vertex.getPoint2D());
					double previousAngle = Tools.getAbsoluteAngle(
							slopeEnvelope.getInputtingVertexForEdge(previousEdge).getPoint2D(), vertex.getPoint2D());
					orientedDivisions[i] = new DefaultOrientedDivision(points.get(i), previousAngle + Math.PI / 2);
				} else {
					E previousEdge = slopeEnvelope.getOutputtingEdgeAtPoint(vertex.getPoint2D());
					E nextEdge = slopeEnvelope.getInputtingEdgeAtPoint(vertex.getPoint2D());
					double previousAngle = Tools.getAbsoluteAngle(
							slopeEnvelope.getInputtingVertexForEdge(previousEdge).getPoint2D(), vertex.getPoint2D());
					double nextAngle = Tools.getAbsoluteAngle(vertex.getPoint2D(),
							slopeEnvelope.getOutputtingVertexForEdge(nextEdge).getPoint2D());
					// Averaging raw angles assumes both lie in the same range; directions on
					// either side of the wrap point would not average to the bisector.
					orientedDivisions[i] = new DefaultOrientedDivision(points.get(i), (previousAngle + nextAngle) / 2
							+ Math.PI / 2);
				}
			} else {
				E edge = slopeEnvelope.getEdgeAtPoint(points.get(i));
				double angle = Tools.getAbsoluteAngle(slopeEnvelope.getInputtingVertexForEdge(edge).getPoint2D(),
						slopeEnvelope.getOutputtingVertexForEdge(edge).getPoint2D());
				orientedDivisions[i] = new DefaultOrientedDivision(points.get(i), angle + Math.PI / 2);
			}
		}
		return new SmartList<OrientedDivision>(orientedDivisions);
	}
}
