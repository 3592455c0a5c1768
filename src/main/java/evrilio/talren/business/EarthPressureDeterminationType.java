package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * The type of the earth pressure determination.
 */
public enum EarthPressureDeterminationType implements XMLExportableEnum<EarthPressureDeterminationType> {

	/**
	 * Calculation of earth pressure profile
	 */
	DIRECT_CALCULATION {
		@Override
		public String toString() {
			return Resource.getLabel("calcul_direct");
		}
	},
	/**
	 * Guided manual entry
	 */
	GUIDED_MANUAL_ENTRY {
		@Override
		public String toString() {
			return Resource.getLabel("saisie_manuelle_guidee");
		}
	},
	/**
	 * Fully manual entry
	 */
	FULLY_MANUAL_ENTRY {
		@Override
		public String toString() {
			return Resource.getLabel("saisie_manuelle2");
		}
	},
	/**
	 * Recovery from another calculated situation
	 */
	RECOVERY_FROM_CALCULATED_SITUATION {
		@Override
		public String toString() {
			return Resource.getLabel("reprise_autre_situation");
		}
	};

	/**
	 * Tests whether this determination type is a manual entry
	 */
	public boolean isManualEntry() {
		// Only the two manual entry kinds count; direct calculation and recovery from another
		// situation do not.
		return this == GUIDED_MANUAL_ENTRY || this == FULLY_MANUAL_ENTRY;
	}
}
