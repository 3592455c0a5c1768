/*
 * Two constants, slope and wall, each overriding toString to return the label Resource.getLabel
 * gives for its key, and exportable through XMLExportableEnum.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Enumerates the types of stability calculation of a stage.
 */
public enum StabilityCalculationType implements XMLExportableEnum<StabilityCalculationType> {

	SLOPE_CALCULATION {
		@Override
		public String toString() {
			return Resource.getLabel("calcul_stabilite");
		}
	},

	WALL_CALCULATION {
		@Override
		public String toString() {
			return Resource.getLabel("calcul_mur");
		}
	}
}
