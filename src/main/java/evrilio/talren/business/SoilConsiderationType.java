package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Enumerates the ways the soil is considered in a calculation.
 */
public enum SoilConsiderationType implements XMLExportableEnum<SoilConsiderationType> {
	/**
	 * Calculation by slices.
	 */
	SOIL_BY_SLICES {
		// The displayed name comes from the localized resource label.
		@Override
		public String toString() {
			return Resource.getLabel("calcul_par_tranches");
		}
	},

	/**
	 * Calculation by volumes.
	 */
	SOIL_BY_VOLUMES {
		@Override
		public String toString() {
			return Resource.getLabel("calcul_par_volumes");
		}
	};
}
