/*
 * Extends the read-only profile view with mutators for the name, the enabled flag, the maximal
 * step, and an ordered list of range points. Range points can be added at the end or at an index,
 * swapped, and removed one at a time or all at once.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.Modifiable;

public interface InterstitialPressureProfile extends ReadOnlyInterstitialPressureProfile, XMLExportablePrototype, Modifiable {

	@Override
	Stage getStage();

	void setName(String name);

	void setEnabled(boolean enabled);

	@Override
	InterstitialPressureRangePoint getInterstitialPressureRangePoint(int index);

	@Override
	Sequence<InterstitialPressureRangePoint> getInterstitialPressureRangePoints();

	void addInterstitialPressureRangePoint(InterstitialPressureRangePoint point);

	void addInterstitialPressureRangePoint(InterstitialPressureRangePoint point, int index);

	void switchInterstitialPressureRangePoints(InterstitialPressureRangePoint point1, InterstitialPressureRangePoint point2);

	void removeInterstitialPressureRangePoint(int index);

	void removeInterstitialPressureRangePoint(InterstitialPressureRangePoint point);

	void removeInterstitialPressureRangePoints();

	void setMaximalStep(double maximalStep);

	/**
	 * Takes the stage the copy belongs to, so a profile can be copied into another stage.
	 */
	InterstitialPressureProfile cloneInterstitialPressureProfile(Stage stage);

}
