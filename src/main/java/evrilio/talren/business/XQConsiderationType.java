/*
 * How XQ is taken into account; its only value is the driving and resistant part, with a localized
 * label.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum XQConsiderationType implements XMLExportableEnum<XQConsiderationType> {
	
    DRIVING_AND_RESISTANT_PART {
        @Override
        public String toString() {
            return Resource.getLabel("partie_motrice_et_resistante");
        }
    };
}
