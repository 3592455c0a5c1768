/*
 * Lists the two cohesion types, effective and undrained; each constant's toString returns its
 * localized label from Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Le type de cohésion.
 */
public enum CohesionType implements XMLExportableEnum<CohesionType> {

	EFFECTIVE {
		@Override
		public String toString() {
			return Resource.getLabel("effective");
		}
	},

	UNDRAINED {
		@Override
		public String toString() {
			return Resource.getLabel("undrained");
		}
	};

}
