/*
 * Lists the two interval division algorithms, Simon and regular, each showing a localized label
 * through Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum IntervalDivisionAlgorithm implements XMLExportableEnum<IntervalDivisionAlgorithm> {
	SIMON_ALGORITHM {
		@Override
		public String toString() {
			return Resource.getLabel("algorithme_simon");
		}
	},
	REGULAR_ALGORITHM {
		@Override
		public String toString() {
			return Resource.getLabel("algorithme_regulier");
		}
	}
}
