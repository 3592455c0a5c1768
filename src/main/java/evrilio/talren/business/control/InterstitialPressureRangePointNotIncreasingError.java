package evrilio.talren.business.control;

import evrilio.talren.business.InterstitialPressureProfile;

/**
 * Objet de contrôle vérifiant que les abscisses des points de profil de pressions interstitielles
 * sont croissantes.
 */
public class InterstitialPressureRangePointNotIncreasingError {
	/**
	 * Equal neighbouring abscissae are allowed: 0, 2, 2, 5 passes, while 0, 3, 2 fails. A profile
	 * with zero or one point passes.
	 */
	public static boolean areInterstitialPressureRangePointAbscissaeIncreasing(InterstitialPressureProfile interstitialPressureProfile) {
		for (int i = 1; i < interstitialPressureProfile.getInterstitialPressureRangePointCount(); i++)
			if (interstitialPressureProfile.getInterstitialPressureRangePoint(i - 1).getX()
			>   interstitialPressureProfile.getInterstitialPressureRangePoint(i).getX())
				return false;
		return true;
	}
}
