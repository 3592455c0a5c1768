package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;

/**
 * Representation of a {@link Vertex} as a {@link Point2D.Double}
 */
public class VertexPoint extends Point2D.Double implements Vertex
{
	public VertexPoint()
	{
		this(0.0, 0.0);
	}

	/**
	 * Simple constructor
	 * 
	 * @param x vertex abscissa
	 * @param y vertex ordinate
	 */
	public VertexPoint(final double x, final double y)
	{
		this(x, y, false);
	}

	/**
	 * Simple constructor
	 * 
	 * @param point the actual coordinates
	 */
	public VertexPoint(final Point2D point)
	{
		this(point.getX(), point.getY());
	}

	/**
	 * Simple constructor
	 * 
	 * @param vertex the actual coordinates
	 */
	public VertexPoint(final Vertex vertex)
	{
		this(vertex.getX(), vertex.getY());
	}

	/**
	 * Simple constructor
	 * 
	 * @param x vertex abscissa
	 * @param y vertex ordinate
	 * @param truncateMillimeters
	 * 				  values exceeding millimeters should be truncated
	 */
	public VertexPoint(final double x, final double y, boolean truncateMillimeters)
	{
		// Truncation happens only when asked for; the other constructors keep the full
		// coordinates.
		super(truncateMillimeters ? 
				Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000) : x, 
				truncateMillimeters ? 
				Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000) : y);
	}

	/** See Vertex#getPoint2D() */
	@Override
	public Point2D getPoint2D()
	{
		// Returns this object itself, so changing the returned point moves this vertex.
		return this;
	}

	/** See Vertex#getLocation() */
	@Override
	public Point2D getLocation()
	{
		// Returns a new point with the same coordinates, so changes to it leave this vertex
		// unchanged.
		return new VertexPoint((Vertex) this);
	}

}
