package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Vertex.
 */
public interface Vertex
{

	/** Comparator between two points abscissas */
	public Comparator<Vertex> VERTEX_ABSCISSA_COMPARATOR = new Comparator<Vertex>()
	{

		@Override
		public int compare(final Vertex o1, final Vertex o2)
		{
			// Coordinates are scaled to millimetres and truncated toward zero, so values differing
			// by less than 0.001 can compare equal, for example 1.0004 and 1.0009. Very large
			// coordinates overflow the int cast and subtraction.
			return (int) (o1.getX() * 1000.0) - (int) (o2.getX() * 1000.0);
		}

	};

	/** Comparator between two points ordinates */
	public Comparator<Vertex> VERTEX_ORDINATE_COMPARATOR = new Comparator<Vertex>()
	{

		@Override
		public int compare(final Vertex o1, final Vertex o2)
		{
			return (int) (o1.getY() * 1000.0) - (int) (o2.getY() * 1000.0);
		}

	};

	/**
	 * @return this vertex as a Point2D
	 */
	public Point2D getPoint2D();

	/**
	 * @return the location of this vertex
	 */
	public Point2D getLocation();
	
	/**
	 * @return the X coordinate of the vertex
	 */
	double getX();

	/**
	 * @return the Y coordinate of the vertex
	 */
	double getY();

	/**
	 * @param point
	 *            a point
	 * @return the distance from this vertex to the given point
	 */
	public double distance(final Point2D point);

}
