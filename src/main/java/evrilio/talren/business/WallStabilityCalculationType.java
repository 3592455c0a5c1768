package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * The <code>WallStabilityCalculationType</code> enumerated type defines the several types of stability calculation of a wall :
 * <ul>
 *   <li><code>GLOBAL_EXTERNAL_CALCULATION</code> for the global calculation using the external stability method.</li>
 *   <li><code>LOCAL_EXTERNAL_CALCULATION</code> for the local calculation of a wall using the external stability method.</li>
 *   <li><code>INTERNAL_CALCULATION</code> for the calculation of a wall using the internal stability method.</li>
 * </ul>
 */
public enum WallStabilityCalculationType implements XMLExportableEnum<WallStabilityCalculationType> {
	
	// -------------------------------------------------------------------------------------------
	// External wall stability calculations
	// -------------------------------------------------------------------------------------------
    /**
     * Global calculation using the external stability method.
     */
    GLOBAL_EXTERNAL_CALCULATION {
    	@Override
		public String toString() {
			// The display label comes from the resource bundle, so toString is locale dependent
			// and must not be used as an identifier.
			return Resource.getLabel("calcul_externe_global");
		}
    },
    LOCAL_EXTERNAL_CALCULATION {
    	@Override
		public String toString() {
			return Resource.getLabel("calcul_externe_local");
		}
    },

    // -------------------------------------------------------------------------------------------
    // Internal wall stability calculation
    // -------------------------------------------------------------------------------------------
    /**
     * Calculation of a wall using the internal stability method.
     */
    INTERNAL_CALCULATION {
    	@Override
		public String toString() {
			return Resource.getLabel("calcul_interne");
		}
    };

    // -------------------------------------------------------------------------------------------
    // Utilities
    // -------------------------------------------------------------------------------------------
	/**
	 * Returns true if this type is a wall calculation (<code>LOCAL_EXTERNAL_CALCULATION</code> or
	 * <code>INTERNAL_CALCULATION</code>) and false otherwise.
	 */
	public boolean isWallCalculation() {
		// GLOBAL_EXTERNAL_CALCULATION is the only type that is not tied to a single wall. Adding a
		// constant requires deciding its membership here.
		return (this == INTERNAL_CALCULATION) || (this == LOCAL_EXTERNAL_CALCULATION);
	}
}
