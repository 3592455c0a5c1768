package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Defines an edge in a polygon or multilayer. An edge can have different types depending on the parent.
 */
public interface Edge<V extends Vertex> {

	/**
	 * Tells whether the point lies on this edge.
	 */
	public boolean isPointOnEdge(Point2D point);

	public double getLength();

	public V getVertex1();

	public V getVertex2();

	/**
	 * Returns the end of this edge opposite the given vertex.
	 */
	public V getOtherVertex(V vertex);

	public Line2D getEquivalentLine();

}
