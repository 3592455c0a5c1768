package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Enumeration representing the two calculation methods available to compute Qs values, that is from the optimized
 * formula or the historical formula.
 */
public enum QsCalculationMethod implements XMLExportableEnum<QsCalculationMethod> {
	
	/**
	 * Historical formula for Qs computation.
	 */
	HISTORICAL_FORMULA {
		// Displayed label comes from resources; the constant name is what identifies the method.
		@Override
		public String toString() {
			return Resource.getLabel("formule_historique");
		}
		
	},
	
	/**
	 * Optimized formula for Qs computation.
	 */
	OPTIMIZED_FORMULA {
		// Every method other than HISTORICAL_FORMULA is handled by the optimized branch of the
		// curves.
		@Override
		public String toString() {
			return Resource.getLabel("formule_optimisee");
		}
		
	}
	
}
