/*
 * Triangle on three vertices compared by identity, with side midpoints built once at construction.
 * Angles, area, perimeter and centroid are recomputed on each call from the vertices, and
 * getOppositePoint maps an edge sharing two vertices to the third one.
 */
package evrilio.talren.gui.isovalue;

import java.awt.geom.Point2D;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;

public class DelaunayTriangle {
	private final Point2D p1;
	private final Point2D p2;
	private final Point2D p3;
	private final Point2D p4;
	private final Point2D p5;
	private final Point2D p6;
	public DelaunayTriangle(Point2D p1, Point2D p2, Point2D p3) {
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		// Equal weights place p4, p5 and p6 at the midpoints of sides p1-p2, p2-p3 and p3-p1.
		p4 = Tools.getBarycenter(p1, 1.0, p2, 1.0);
		p5 = Tools.getBarycenter(p2, 1.0, p3, 1.0);
		p6 = Tools.getBarycenter(p3, 1.0, p1, 1.0);
	}
	public Point2D getP1() { return p1; }
	public Point2D getP2() { return p2; }
	public Point2D getP3() { return p3; }
	public Point2D getP4() { return p4; }
	public Point2D getP5() { return p5; }
	public Point2D getP6() { return p6; }
	/**
	 * Mean of the vertices, truncated; (0,0), (3,0), (0,3) gives (1,1).
	 */
	public Point2D getCentroid() {
		return new Point2D.Double(
			Tools.truncateValue((p1.getX() + p2.getX() + p3.getX()) / 3.0, GUIFactory.DECIMAL_FORMATTER_000000),
			Tools.truncateValue((p1.getY() + p2.getY() + p3.getY()) / 3.0, GUIFactory.DECIMAL_FORMATTER_000000));
	}
	/**
	 * Angle at p1 as the absolute difference of the directions from p1 to p2 and to p3, as
	 * getAbsoluteAngle measures them.
	 */
	public double getAngle1() {
		return Math.abs(Tools.getAbsoluteAngle(p1, p2) - Tools.getAbsoluteAngle(p1, p3));
	}
	public double getAngle2() {
		return Math.abs(Tools.getAbsoluteAngle(p2, p1) - Tools.getAbsoluteAngle(p2, p3));
	}
	public double getAngle3() {
		return Math.abs(Tools.getAbsoluteAngle(p3, p1) - Tools.getAbsoluteAngle(p3, p2));
	}
	public double getMinAngle() {
		return Tools.min(getAngle1(), getAngle2(), getAngle3());
	}
	/**
	 * Ties count as minimum, so with equal angles more than one of these checks returns true.
	 */
	public boolean isAngle1Min() {
		double angle1 = getAngle1();
		double angle2 = getAngle2();
		double angle3 = getAngle3();
		return angle1 <= angle2 && angle1 <= angle3;
	}
	public boolean isAngle2Min() {
		double angle1 = getAngle1();
		double angle2 = getAngle2();
		double angle3 = getAngle3();
		return angle2 <= angle1 && angle2 <= angle3;
	}
	public boolean isAngle3Min() {
		double angle1 = getAngle1();
		double angle2 = getAngle2();
		double angle3 = getAngle3();
		return angle3 <= angle1 && angle3 <= angle2;
	}
	/**
	 * Shoelace formula: (0,0), (4,0), (0,3) sums to -12, giving area 6.
	 */
	public double getSurface() {
		return Math.abs(p1.getX() * p3.getY() - p1.getX() * p2.getY() + p2.getX() * p1.getY() - p2.getX() * p3.getY()
			+ p3.getX() * p2.getY() - p3.getX() * p1.getY()) / 2.0;
	}
	public double getPerimeter() {
		return p1.distance(p2) + p2.distance(p3) + p3.distance(p1);
	}
	/**
	 * Returns null when the edge's endpoints are not two of these vertex objects.
	 */
	public Point2D getOppositePoint(DelaunayEdge edge) {
		if (edge.getP1() == p1 && edge.getP2() == p2 || edge.getP1() == p2 && edge.getP2() == p1) {
			return p3;
		}
		if (edge.getP1() == p2 && edge.getP2() == p3 || edge.getP1() == p3 && edge.getP2() == p2) {
			return p1;
		}
		if (edge.getP1() == p3 && edge.getP2() == p1 || edge.getP1() == p1 && edge.getP2() == p3) {
			return p2;
		}
		return null;
	}
}
