/*
 * Lists where combinations come from: derived from the safety factor set, defined by the user, or
 * loaded from the standard, each shown through its localized Resource label.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Source des combinaisons.
 */
public enum CombinationSource implements XMLExportableEnum<CombinationSource> {

	BASED_ON_SAFETY_FACTOR_SET {
		@Override
		public String toString() {
			return Resource.getLabel("combinaison_depuis_jeu_coefs");
		}
	},

	USER_DEFINED {
		@Override
		public String toString() {
			return Resource.getLabel("combinaisons_definies_par_utilisateur");
		}
	},

	FROM_STANDARD {
		@Override
		public String toString() {
			return Resource.getLabel("combinaisons_depuis_norme");
		}
	};

}
