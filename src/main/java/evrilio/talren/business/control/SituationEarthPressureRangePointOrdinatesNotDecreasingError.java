/*
 * A static helper that checks range point ordinates never increase from one point to the next, so
 * 6, 6, 2 passes and 2, 3 fails.
 */
package evrilio.talren.business.control;

import evrilio.talren.business.ReadOnlySituation;

public class SituationEarthPressureRangePointOrdinatesNotDecreasingError {
	public static boolean areEarthPressureRangePointOrdinatesDecreasing(ReadOnlySituation situation) {
		for (int i = 1; i < situation.getEarthPressureRangePointCount(); i++) {
			if (situation.getEarthPressureRangePoint(i - 1).getY() < situation.getEarthPressureRangePoint(i).getY())
				return false;
		}
		return true;
	}
}
