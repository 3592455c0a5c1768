/*
 * Read-only line load acting at one point, with intensity Q, a spread base width and angle, an
 * absolute intensity and an angle; its tail point requires a PaintInfo.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericLinearLoad;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Vision readonly d'une charge linéaire.
 */
public interface CompiledLinearLoad extends CompiledLoad, GenericLinearLoad {

	@Override
	Point2D getPoint();
	double getPointX();
	double getPointY();
	Point2D getTailPoint(PaintInfo paintInfo);

	@Override
	double getQ();

	@Override
	double getSpreadBaseWidth();

	@Override
	double getSpreadAngle();

	double getAbsoluteQ();

	@Override
	double getAngle();

}
