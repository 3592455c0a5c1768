/*
 * Segment between two points of a triangulation, matched on point identity rather than
 * coordinates. Its length is computed once, and a flag, taken from the triangulator's imposed
 * segments or given directly, decides whether points created along it are ImposedNode or AddedNode
 * instances. findTangentTriangles scans a triangle list for those having this edge as a side.
 */
package evrilio.talren.gui.isovalue;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.mesh.AddedNode;
import evrilio.common.mesh.ImposedNode;

public class DelaunayEdge {
	private final Point2D p1;
	private final Point2D p2;
	private final double length;
	private final boolean imposedEdge;
	public DelaunayEdge(Point2D p1, Point2D p2, DelaunayTriangulator triangulator) {
		this(p1, p2, isImposedEdge(p1, p2, triangulator));
	}
	public DelaunayEdge(Point2D p1, Point2D p2, boolean imposedEdge) {
		this.p1 = p1;
		this.p2 = p2;
		length = p1.distance(p2);
		this.imposedEdge = imposedEdge;
	}
	public Point2D getP1() { return p1; }
	public Point2D getP2() { return p2; }
	/**
	 * Compares by reference, so a distinct point with equal coordinates yields null.
	 */
	public Point2D getOther(Point2D p) {
		if (p == p1 || p == p2) return (p == p1 ? p2 : p1);
		else return null;
	}
	public double getLength() { return length; }
	public boolean isImposedEdge() { return imposedEdge; }
	/**
	 * Location runs from 0 at p1 to 1 at p2; the exact ends return the stored points themselves so
	 * identity checks still match, and other values interpolate, e.g. p1 (0,0), p2 (4,2) and 0.25
	 * give (1, 0.5), truncated through the shared formatter.
	 */
	public Point2D computeSubPoint(double location) {
		if (location == 0.0) return p1;
		if (location == 1.0) return p2;
		double oppositeLocation = 1.0 - location;
		if (imposedEdge) {
			return new ImposedNode(
				Tools.truncateValue(p1.getX() * oppositeLocation + p2.getX() * location, GUIFactory.DECIMAL_FORMATTER_000000),
				Tools.truncateValue(p1.getY() * oppositeLocation + p2.getY() * location, GUIFactory.DECIMAL_FORMATTER_000000));
		}
		else {
			return new AddedNode(
				Tools.truncateValue(p1.getX() * oppositeLocation + p2.getX() * location, GUIFactory.DECIMAL_FORMATTER_000000),
				Tools.truncateValue(p1.getY() * oppositeLocation + p2.getY() * location, GUIFactory.DECIMAL_FORMATTER_000000));
		}
	}
	public Point2D computeMidPoint() {
		return computeSubPoint(0.5);
	}
	/**
	 * A triangle matches when any of its three sides joins the same two point objects in either
	 * order; the array is empty when none does.
	 */
	public DelaunayTriangle[] findTangentTriangles(List2<DelaunayTriangle> list) {
		List2<DelaunayTriangle> tangentTriangles = new SmartList();
		for (DelaunayTriangle triangle : list) {
			if (triangle.getP1() == p1 && triangle.getP2() == p2 || triangle.getP1() == p2 && triangle.getP2() == p1
				|| triangle.getP2() == p1 && triangle.getP3() == p2 || triangle.getP2() == p2 && triangle.getP3() == p1
				|| triangle.getP3() == p1 && triangle.getP1() == p2 || triangle.getP3() == p2 && triangle.getP1() == p1) {
				tangentTriangles.add(triangle);
			}
		}
		return tangentTriangles.toArray(new DelaunayTriangle[tangentTriangles.size()]);
	}
	private static boolean isImposedEdge(Point2D p1, Point2D p2, DelaunayTriangulator triangulator) {
		for (Line2D imposedEdge : triangulator.getImposedEdges()) {
			// Both endpoints must lie within 0.001 of the same imposed segment.
			if (imposedEdge.ptSegDist(p1) < 0.001 && imposedEdge.ptSegDist(p2) < 0.001) {
				return true;
			}
		}
		return false;
	}
}
