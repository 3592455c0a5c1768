/*
 * Weighting direction of a value, majorating or minorating, with toString returning a localized
 * label.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum WeightingType implements XMLExportableEnum<WeightingType> {
	
    MAJORATING {
		@Override
		public String toString() {
			return Resource.getLabel("majorating");
		}
	},
    MINORATING {
		@Override
		public String toString() {
			return Resource.getLabel("minorating");
		}
	};
    
}
