/*
 * Two constants, imposed and refused passage, each returning the label Resource.getLabel gives for
 * its key from toString.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Describes the type of a soil layer condition.
 */
public enum SoilLayerConditionType implements XMLExportableEnum<SoilLayerConditionType> {
	IMPOSED_PASSAGE {
		@Override
		public String toString() {
			return Resource.getLabel("imposed_passage");
		}
	},

	REFUSED_PASSAGE {
		@Override
		public String toString() {
			return Resource.getLabel("refused_passage");
		}
	}
}
