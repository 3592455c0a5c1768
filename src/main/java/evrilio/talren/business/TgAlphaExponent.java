/*
 * Exponent choices 1 or 2, shown as that digit.
 */
package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Tg alpha coefficient exponent.
 */
public enum TgAlphaExponent implements XMLExportableEnum<TgAlphaExponent>, CodedEnum
{
	EXPONENT_1 {
		@Override
		public String toString() {
			return "1";
		}
	},

	EXPONENT_2 {
		@Override
		public String toString() {
			return "2";
		}
	};

	@Override
	public int getCode() {
		// The code is the ordinal, so EXPONENT_1 maps to 0 and EXPONENT_2 to 1; reordering the
		// constants changes the codes.
		return ordinal();
	}
}
