/*
 * Read-only waterproof screen on a stage, defined by two end points that are readable as Point2D
 * objects, as separate coordinates, or together as one Line2D.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.control.Controllable;

public interface ReadOnlyWaterproofScreen extends Paintable, Controllable {

	public Stage getStage();

	public Point2D getPoint1();

	public double getPoint1X();

	public double getPoint1Y();

	public Point2D getPoint2();

	public double getPoint2X();

	public double getPoint2Y();

	public Line2D getEquivalentLine();

}
