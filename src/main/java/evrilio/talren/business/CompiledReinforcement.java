/*
 * Common read-only view of a reinforcement: head and tail points, horizontal spacing, angle,
 * spread width and angle, Tr, signature and group; the head selection bounds require a PaintInfo.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Vision readonly d'un renforcement (clou, ...).
 */
public interface CompiledReinforcement extends GeneralReinforcement, Activable {

	Point2D getPoint();
	double getPointX();
	double getPointY();
	Point2D getTailPoint();
	double getHorizontalSpacing();
	double getAngle();
	double getSpreadBaseWidth();
	double getSpreadAngle();
	double getTr();
	SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo);
	ReinforcementSignature getSignature();
	ReadOnlyReinforcementGroup getGroup();

}
