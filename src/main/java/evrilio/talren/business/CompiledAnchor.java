/*
 * Read-only anchor on top of the common reinforcement view, adding a middle point, ungrouted and
 * grouted lengths, a calculation rule and the Qs and Rqs settings.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * Vision readonly d'un tirant d'ancrage.
 */
public interface CompiledAnchor extends CompiledReinforcement {

	Point2D getMiddlePoint();

	double getUngroutedLength();

	double getGroutedLength();

	AnchorCalculationRule getCalculationRule();

	QsOrigin getQsOrigin();

	boolean isRqsCalculatedFromQsAndAlpha();

	double getRqs();

}
