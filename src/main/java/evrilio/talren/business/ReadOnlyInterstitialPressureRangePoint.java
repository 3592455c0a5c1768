package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.generic.GenericInterstitialPressureRangePoint;

/**
 * Unmodifiable point of an interstitial-pressure profile.
 */
public interface ReadOnlyInterstitialPressureRangePoint extends Vertex, Paintable, Controllable, GenericInterstitialPressureRangePoint {
	
	/**
	 * Return the interstitial-pressure profile of the current point.
	 *
	 * @return the interstitial-pressure profile of the current point.
	 */
	ReadOnlyInterstitialPressureProfile getInterstitialPressureProfile();
	
}
