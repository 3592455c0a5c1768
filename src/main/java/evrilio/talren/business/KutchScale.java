/*
 * Lists fixed scale values; each value is parsed from the constant's name after its leading
 * underscore.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportableEnum;

public enum KutchScale implements XMLExportableEnum<KutchScale> {

	_20,
	_25,
	_50,
	_75,
	_100,
	_125,
	_200,
	_250,
	_300,
	_400,
	_500,
	_1000,
	_1250,
	_1500,
	_2000,
	_2500,
	_5000,

	;

	public int getIntScale() {
		// For example, _1250 gives 1250; a name that is not all digits after the underscore throws
		// NumberFormatException.
		return Integer.parseInt(name().substring(1));
	}

	public double getScale() {
		return getIntScale();
	}

	public String getStringScale() {
		return String.valueOf(getIntScale());
	}

}
