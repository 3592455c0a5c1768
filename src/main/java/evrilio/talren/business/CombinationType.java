/*
 * Lists the six combination types, from fundamental and characteristic through frequent and
 * quasi-permanent to accidental and seismic. Each constant overrides toString to return its
 * localized label from Resource, so the enum value can be displayed as it stands.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Le type d'une combinaison.
 */
public enum CombinationType implements XMLExportableEnum<CombinationType> {

	FUNDAMENTAL {
		@Override
		public String toString() {
			return Resource.getLabel("fondamental");
		}
	},

	CHARACTERISTIC {
		@Override
		public String toString() {
			return Resource.getLabel("caracteristique");
		}
	},

	FREQUENT {
		@Override
		public String toString() {
			return Resource.getLabel("frequent");
		}
	},

	QUASI_PERMANENT {
		@Override
		public String toString() {
			return Resource.getLabel("quasi_permanent");
		}
	},

	ACCIDENTAL {
		@Override
		public String toString() {
			return Resource.getLabel("accidentel");
		}
	},

	SEISMIC {
		@Override
		public String toString() {
			return Resource.getLabel("sismique");
		}
	};

}
