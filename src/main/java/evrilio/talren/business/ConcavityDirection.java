/*
 * Gives the two concavity directions, upward and downward; each one's toString returns its
 * localized label from Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Sens de la concavité.
 */
public enum ConcavityDirection implements XMLExportableEnum<ConcavityDirection> {

	CONCAVITY_UPWARD {
		@Override
		public String toString() {
			return Resource.getLabel("concavite_haut");
		}
	},

	CONCAVITY_DOWNWARD {
		@Override
		public String toString() {
			return Resource.getLabel("concavite_bas");
		}
	};

}
