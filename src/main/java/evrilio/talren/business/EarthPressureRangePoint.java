package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Defines a point in an EarthPressureRange
 */
public interface EarthPressureRangePoint extends Vertex, ReadOnlyEarthPressureRangePoint, XMLExportablePrototype, ModificationSource {

	/**
	 * Modifies the location of the point.
	 *
	 * @param x the new X ordinate of the point
	 * @param y the new Y ordinate of the point
	 */
	public void setLocation(double x, double y);

	/**
	 * Modifies the location of the range point.
	 *
	 * @param location the new location of the range point
	 */
	public void setLocation(Point2D location);

	/**
	 * Modifies the location of this point.
	 *
	 * @param vertex the new vertex to be simulated by this range point
	 */
	public void setLocation(Vertex vertex);

	/**
	 * Clones this range point for another situation
	 *
	 * @param newSituation the situation for which a cloned instance of {@link EarthPressureRangePoint} should be returned.
	 * @return a cloned EarthPressureRangePoint.
	 */
	public EarthPressureRangePoint cloneEarthPressureRangePoint(Situation newSituation);

}
