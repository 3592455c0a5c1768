package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Defines the different ground behavior that can be adopted with regards to seismic behavior
 */
public enum SoilLayerSeismicBehavior implements XMLExportableEnum<SoilLayerSeismicBehavior> {
	/**
	 * Labels come from resources, so toString is not suitable as a persisted identifier.
	 */
	OPENED {
		@Override
		public String toString() {
			return Resource.getLabel("comportement_ouvert");
		}
	},

	CLOSED {
		@Override
		public String toString() {
			return Resource.getLabel("comportement_ferme");
		}
	}
}
