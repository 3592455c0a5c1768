/*
 * Two kinds of study; each constant's toString returns a label fetched through Resource.getLabel
 * by its key.
 */
package evrilio.talren.business.variability;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum StudyType implements XMLExportableEnum<StudyType> {
	SENSIBILITY_STUDY {
		@Override
		public String toString() {
			return Resource.getLabel("etude_sensibilite");
		}
	},
	RESPONSE_SURFACE_METHODOLOGY_STUDY {
		@Override
		public String toString() {
			return Resource.getLabel("etude_rsm");
		}
	};
}
