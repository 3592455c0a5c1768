package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Source des coefficients partiels.
 */
public enum CoefficientSource implements XMLExportableEnum<CoefficientSource> {

	/**
	 * On charge directement les coefficients partiels à partir de la norme.
	 */
	FROM_STANDARD {
		@Override
		public String toString() {
			return Resource.getLabel("coefficients_depuis_norme");
		}
	},

	/**
	 * On utilise simplement des coefficients unitaires.
	 */
	UNIT {
		// Every partial coefficient equals one, so the loads and strengths are not changed.
		@Override
		public String toString() {
			return Resource.getLabel("coefficients_unitaires");
		}
	},

	/**
	 * C'est l'utilisateur qui a défini les coefficients partiels.
	 */
	USER_DEFINED {
		// Coefficients entered by the user, not taken from the standard.
		@Override
		public String toString() {
			return Resource.getLabel("coefficients_definis_par_utilisateur");
		}
	};

}
