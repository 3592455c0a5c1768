/*
 * Lists four soil categories, exported through XMLExportableEnum, whose toString returns a
 * localized label looked up through Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Soil category constants.
 */
public enum SubsoilCategory implements
		XMLExportableEnum<SubsoilCategory>
{
	/** Clays and silts. */
	CLAYS_AND_SILTS {
		@Override
		public String toString() {
			return Resource.getLabel("argiles_et_limons");
		}
	},

	/** Sands and gravels. */
	SANDS_AND_GRAVELS {
		@Override
		public String toString() {
			return Resource.getLabel("sables_et_graves");
		}
	},

	/** Chalks. */
	CHALKS {
		@Override
		public String toString() {
			return Resource.getLabel("craies");
		}
	},

	/** Marls and weathered rocks. */
	MARLS_AND_WEATHERED_ROCKS {
		@Override
		public String toString() {
			return Resource.getLabel("marnes_roches_alterees");
		}
	};
}
