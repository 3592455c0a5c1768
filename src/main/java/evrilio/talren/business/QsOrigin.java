package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Enumeration of the origins of the Qs parameters, that is from Qs curves or from tests.
 */
public enum QsOrigin implements XMLExportableEnum<QsOrigin> {
	
	/**
	 * Qs parameters coming from Qs curves.
	 */
	CURVES {
		// Label from resources; the enum constant identifies the origin.
		@Override
		public String toString() {
			return Resource.getLabel("curves");
		}
		
	},
	
	/**
	 * Qs parameters coming from tests.
	 */
	TESTS {
		// Label from resources; the enum constant identifies the origin.
		@Override
		public String toString() {
			return Resource.getLabel("tests");
		}
		
	}
	
}
