package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * The <code>XFSearchStatus</code> defines the different final states of the XF search method :
 * <ul>
 *   <li><code>SUCCESSFUL_SEARCH</code> if the search was successfully done.</li>
 *   <li><code>APPROXIMATED_XF_VALUE</code> if the search was done but the XF value has been approximated.</li>
 *   <li><code>XF_BELOW_LOWER_BOUND</code> if the real XF value is below the one which has been entered as lower bound.</li>
 *   <li><code>XF_ABOVE_UPPER_BOUND</code> if the real XF value is upper the one which has been entered as upper bound.</li>
 *   <li><code>DIVERGENT_CALCULATION</code> if the calculation diverged.</li>
 * </ul>
 */
public enum XFSearchStatus implements XMLExportableEnum<XFSearchStatus> {
	
    /**
     * Labels shared with other status enums use the same resource key.
     */
    SUCCESSFUL_SEARCH {
        @Override
        public String toString() {
            return Resource.getLabel("recherche_aboutie");
        }
    },
    APPROXIMATED_XF_VALUE {
        @Override
        public String toString() {
            return Resource.getLabel("valeur_approchee_xf");
        }
    },
    XF_BELOW_LOWER_BOUND {
        @Override
        public String toString() {
            return Resource.getLabel("xf_inferieur_borne_basse");
        }
    },
    XF_ABOVE_UPPER_BOUND {
        @Override
        public String toString() {
            return Resource.getLabel("xf_superieur_borne_haute");
        }
    },
    DIVERGENT_CALCULATION {
        @Override
        public String toString() {
            return Resource.getLabel("calcul_divergent");
        }
    };
  
	/**
	 * Returns true if there is an X_F value following this status and false otherwise.
	 */
	public boolean isFollowedByXFValue() {
		// Only these two statuses come with an XF value. Bound and divergence statuses carry none.
		return (this == SUCCESSFUL_SEARCH) || (this == APPROXIMATED_XF_VALUE);
	}
}
