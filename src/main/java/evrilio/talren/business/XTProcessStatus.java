package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * The <code>XTProcessStatus</code> enumerated type defines the different final states of the X_T process :
 * <ul>
 *   <li><code>IMPOSED_VALUE</code> if the X_T value was imposed by the designer.</li>
 *   <li><code>NOT_APPLICABLE</code> for type of calculations which don't concern nail heads.</li>
 *   <li><code>CONVERGED_CALCULATION</code> if the calculation converged.</li>
 *   <li><code>INTERNAL_STABILITY_ANOMALY</code> if an anomaly occurred in the internal stability.</li>
 *   <li><code>EXTERNAL_INSTABILITY_BREAKAGE</code> if a breakage by external instability occurred.</li>
 *   <li><code>DIVERGENT_CALCULATION</code> if the calculation didn't converge.</li>
 * </ul>
 */
public enum XTProcessStatus implements XMLExportableEnum<XTProcessStatus> {
	
    IMPOSED_VALUE {
        @Override
        public String toString() {
            return Resource.getLabel("valeur_imposee");
        }
    },
    NOT_APPLICABLE {
        @Override
        public String toString() {
            return Resource.getLabel("non_applicable");
        }
    },
    CONVERGED_CALCULATION {
        @Override
        public String toString() {
            return Resource.getLabel("calcul_converge");
        }
    },
    INTERNAL_STABILITY_ANOMALY {
        @Override
        public String toString() {
            return Resource.getLabel("probleme_stabilite_interne");
        }
    },
    EXTERNAL_INSTABILITY_BREAKAGE {
        @Override
        public String toString() {
            return Resource.getLabel("rupture_instabilite_externe");
        }
    },
    DIVERGENT_CALCULATION {
        @Override
        public String toString() {
            return Resource.getLabel("calcul_divergent");
        }
    };
  
	/**
	 * Returns true if there is a nail head stress value following this status and false otherwise.
	 */
	public boolean isFollowedByNailHeadStressValue() {
		// Every status except DIVERGENT_CALCULATION carries a nail head stress value, including
		// IMPOSED_VALUE and NOT_APPLICABLE. A new failure status must be added here.
		return this != DIVERGENT_CALCULATION;
	}
}
