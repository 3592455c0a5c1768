package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * The <code>XFSearchType</code> enumeration defines the different types of search of X_F in situation :
 * <ul>
 *   <li><code>AUTOMATIC_SEARCH</code> the X_F is determined by the program.</li>
 *   <li><code>CALCULATION_WITH_IMPOSED_VALUE</code> the X_F value is imposed by the designer.</li>
 * </ul>
 */
public enum XFSearchType implements XMLExportableEnum<XFSearchType> {
	
    AUTOMATIC_SEARCH {
        @Override
        public String toString() {
            return Resource.getLabel("recherche_automatique");
        }
    },
    CALCULATION_WITH_IMPOSED_VALUE {
        @Override
        public String toString() {
            return Resource.getLabel("calcul_avec_valeur_imposee");
        }
    };
  
	/**
	 * Checks whether the current search type corresponds to <code>AUTOMATIC_SEARCH</code>.
	 * @return True if the search is automatic, false otherwise.
	*/
	public boolean isAutomatic() {
		// Any non-automatic type means a value imposed by the designer must be supplied.
		return this == AUTOMATIC_SEARCH;
	}
	
}
