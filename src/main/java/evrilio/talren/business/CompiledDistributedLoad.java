/*
 * Read-only distributed load between two end points, with Q1 at the first and Q2 at the second,
 * plus an absolute intensity and an angle.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericDistributedLoad;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Vision readonly d'une charge répartie.
 */
public interface CompiledDistributedLoad extends CompiledLoad, GenericDistributedLoad {

	Point2D getPoint1();
	double getPoint1X();
	double getPoint1Y();
	/**
	 * Unlike the load's own coordinates, the tail points require a PaintInfo argument.
	 */
	Point2D getLeftTailPoint(PaintInfo paintInfo);

	@Override
	double getQ1();

	Point2D getPoint2();
	double getPoint2X();
	double getPoint2Y();
	Point2D getRightTailPoint(PaintInfo paintInfo);

	@Override
	double getQ2();

	double getAbsoluteQ();

	@Override
	double getAngle();

}
