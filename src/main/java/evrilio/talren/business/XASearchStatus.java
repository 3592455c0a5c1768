/*
 * Final state of an XA search; its only value is a successful search, with a localized label.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum XASearchStatus implements XMLExportableEnum<XASearchStatus> {
	
    SUCCESSFUL_SEARCH {
        @Override
        public String toString() {
            return Resource.getLabel("recherche_aboutie");
        }
    };
}
