/*
 * Limit states exportable to XML; each constant's toString returns a localized label looked up
 * through Resource.getLabel with its own key.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum LimitState implements XMLExportableEnum<LimitState>{

	ULTIMATE_LIMIT_STATE() {
		@Override
		public String toString() {
			return Resource.getLabel("elu");
		}
	},
	SERVICEABILITY_LIMIT_STATE() {
		@Override
		public String toString() {
			return Resource.getLabel("els");
		}
	}
}
