/*
 * A unit with raw and net symbols and a default formatting of values.
 */
package evrilio.talren.business;

import evrilio.common.Formatter;

public interface Unit {
	String getRawUnit();

	String getNetUnit();
	
	default String present(double value, Formatter formatter) {
		// A value with no unit prints bare, and degrees attach with no space. Every other unit
		// follows a narrow no-break space (U+202F).
		if (this == Units.NO_UNIT) {
			return formatter.format(value);
		} else if (this == Units.DEGREE) {
			return formatter.format(value) + getNetUnit();
		} else {
			return formatter.format(value) + "\u202F" + getNetUnit();
		}
	}
}
