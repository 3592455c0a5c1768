/*
 * Three kinds of sensibility study; each constant's toString returns a label looked up through
 * Resource.getLabel by a fixed key.
 */
package evrilio.talren.business.variability;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum SensibilityStudyType implements XMLExportableEnum<SensibilityStudyType> {
	SCREENING {
		@Override
		public String toString() {
			return Resource.getLabel("screening");
		}
	},
	LOCAL_SENSIBILITY {
		@Override
		public String toString() {
			return Resource.getLabel("sensibilite_locale");
		}
	},
	GLOBAL_SENSIBILITY {
		@Override
		public String toString() {
			return Resource.getLabel("sensibilite_globale");
		}
	}
}
