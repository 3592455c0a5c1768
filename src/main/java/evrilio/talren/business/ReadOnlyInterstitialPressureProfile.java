package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;

/**
 * Unmodifiable interstitial-pressure profile of a stage, made of interstitial-pressure range points.
 */
public interface ReadOnlyInterstitialPressureProfile extends Paintable, Controllable {
	
	/**
	 * Extract the stage of the current profile.
	 *
	 * @return the stage of the current profile.
	 */
	ReadOnlyStage getStage();
	
	/**
	 * Test whether the current profile is enabled.
	 *
	 * @return true if the current profile is enabled and false otherwise.
	 */
	boolean isEnabled();
	
	/**
	 * Return the interstitial-pressure range point at the given index.
	 *
	 * @param index index, counted from 0, of the interstitial-pressure range point.
	 * @return the interstitial-pressure range point found at the given index.
	 */
	ReadOnlyInterstitialPressureRangePoint getInterstitialPressureRangePoint(int index);
	
	/**
	 * Return the number of interstitial-pressure range points of the current profile.
	 *
	 * @return the number of interstitial-pressure range points.
	 */
	int getInterstitialPressureRangePointCount();
	
	/**
	 * Return the interstitial-pressure range points of the current profile.
	 *
	 * @return the sequence of interstitial-pressure range points of the current profile.
	 */
	Sequence<? extends ReadOnlyInterstitialPressureRangePoint> getInterstitialPressureRangePoints();
	
	/**
	 * Return the index of the given interstitial-pressure range point in the current profile.
	 *
	 * @param interstitialPressureRangePoint interstitial-pressure range point whose index has to be determined.
	 * @return the index of the interstitial-pressure range point given as argument.
	 */
	int indexOf(ReadOnlyInterstitialPressureRangePoint interstitialPressureRangePoint);
	
	/**
	 * Return the maximal step of the current profile.
	 *
	 * @return the maximal step.
	 */
	double getMaximalStep();
	
}
