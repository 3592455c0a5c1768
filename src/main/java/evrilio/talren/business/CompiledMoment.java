/*
 * Read-only isolated moment: a point of application, its x and y, and the moment value M.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericMoment;

/**
 * Vision readonly d'un moment isolé.
 */
public interface CompiledMoment extends CompiledLoad, GenericMoment {

	@Override
	Point2D getPoint();
	double getPointX();
	double getPointY();

	@Override
	double getM();

}
