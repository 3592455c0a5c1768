/*
 * Failure modes that can limit a result, exportable to XML as enum constants; each constant
 * overrides toString to return text obtained from Resource.getLabel.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum LimitingFailureMode implements XMLExportableEnum<LimitingFailureMode> {

	LIMITED_BY_THE_SOIL() {
		@Override
		public String toString() {
			return Resource.getLabel("");
		}
	},
	LIMITED_BY_THE_PILE() {
		@Override
		public String toString() {
			return Resource.getLabel("");
		}
	},
	LIMITED_AT_HALF_RA() {
		@Override
		public String toString() {
			return Resource.getLabel("");
		}
	}

}
