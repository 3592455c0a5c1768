/*
 * Lists the hydraulic condition choices, each showing a localized label from Resource and carrying
 * an integer code used for lookup. Codes follow declaration order, except that the calculated
 * pressure mesh reuses the code of the interstitial pressures mesh, so both share code 3.
 */
package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum HydraulicConditionType implements XMLExportableEnum<HydraulicConditionType>, CodedEnum {

	NOTHING {
		@Override
		public String toString() {
			return Resource.getLabel("hydrau_cond_type_nothing");
		}
	},
	GROUNDWATER {
		@Override
		public String toString() {
			return Resource.getLabel("hydrau_cond_type_nappe");
		}
	},
	GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE {
		@Override
		public String toString() {
			return Resource.getLabel("hydrau_cond_type_given_data");
		}
	},
	INTERSTITIAL_PRESSURES_MESH {
		@Override
		public String toString() {
			return Resource.getLabel("hydrau_cond_type_interstitial_mesh");
		}
	},
	CALCULATED_INTERSTITIAL_PRESSURE_MESH {
		@Override
		public String toString() {
			return Resource.getLabel("hydrau_cond_type_interstitial_mesh2");
		}

		// Because of this shared code, a lookup of code 3 returns INTERSTITIAL_PRESSURES_MESH,
		// which is declared first.
		@Override
		public int getCode() {
			return INTERSTITIAL_PRESSURES_MESH.getCode();
		}
	};

	@Override
	public int getCode() {
		return ordinal();
	}

	/**
	 * Scans values() in declaration order and returns the first match, or null for any code
	 * outside 0 to 3.
	 */
	public static HydraulicConditionType getHydraulicConditionTypeFromCode(int code) {
		for(HydraulicConditionType hydraulicConditionType: values()) {
			if(hydraulicConditionType.getCode() == code) {
				return hydraulicConditionType;
			}
		}
		return null;
	}

}
