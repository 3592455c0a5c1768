package evrilio.talren.gui.tool;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Classe représentant ensemble un Point réel et le Point correspondant par rapport au composant
 */
public class ComboPoint
{
	/**
	 * Position in the component's pixel coordinates, used for panning and for the zoom centre.
	 */
	private final Point componentPoint;

	/**
	 * Position in map coordinates, used for selection, measurement and placement.
	 */
	private final Point2D realPoint;

	public ComboPoint(Point componentPoint, Point2D realPoint)
	{
		this.componentPoint = componentPoint;
		this.realPoint = realPoint;
	}

	public Point getComponentPoint()
	{
		return componentPoint;
	}

	public Point2D getRealPoint()
	{
		return realPoint;
	}

	@Override
	public String toString()
	{
		return "[" + this.componentPoint.toString() + "," + realPoint.toString() + "]";
	}
}
