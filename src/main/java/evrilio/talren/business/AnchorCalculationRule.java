package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * {@link Anchor} calculation rule enumeration
 */
public enum AnchorCalculationRule implements XMLExportableEnum<AnchorCalculationRule>, CodedEnum {
	/**
	 * rule 1: length in grout is factor to multiply anchor maximum limit stress
	 * with
	 */
	LENGTH_GROUT_PRORATA {
		@Override
		public String toString() {
			return Resource.getLabel("length_grout_prorata");
		}
	},
	/**
	 * rule 2: the full strength can be supported if the length in grout is
	 * sufficient
	 */
	ALL_OR_NOTHING {
		@Override
		public String toString() {
			return Resource.getLabel("all_or_nothing");
		}
	};

	@Override
	public int getCode() {
		// The code is the ordinal, so reordering the constants changes the stored codes.
		return ordinal();
	}

	/**
	 * @param ruleNumber
	 *            code used in the PRJ file
	 * @return the corresponding {@link AnchorCalculationRule}
	 */
	public static AnchorCalculationRule getAnchorCalculationRuleFromPRJ(int ruleNumber) {
		// Only 1 maps to the prorata rule; any other number, including unknown ones, gives
		// ALL_OR_NOTHING.
		return ruleNumber == 1 ? LENGTH_GROUT_PRORATA : ALL_OR_NOTHING;
	}
}
