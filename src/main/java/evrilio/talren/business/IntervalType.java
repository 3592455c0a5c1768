/*
 * Two interval kinds, historical and punctual, with localized labels; their codes equal
 * declaration order (0 and 1), so reordering the constants changes their codes.
 */
package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum IntervalType implements XMLExportableEnum<IntervalType>, CodedEnum {

	HISTORICAL {

		@Override
		public String toString() {
			return Resource.getLabel("intervalle");
		}

	},
	PUNCTUAL {

		@Override
		public String toString() {
			return Resource.getLabel("ponctuel");
		}

	};

	@Override
	public int getCode() {
		return ordinal();
	}

	/**
	 * Returns null for any code other than 0 or 1.
	 */
	public static IntervalType getIntervalTypeFromCode(int code) {
		for(IntervalType intervalType: IntervalType.values()) {
			if(intervalType.getCode() == code) {
				return intervalType;
			}
		}
		return null;
	}
}
