package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * The types an anchor can be made of : structural steel, reinforced concrete steel, or prestressing
 * steel (permanent or provisional). Their labels are <code>tirant_acier_construction</code>,
 * <code>tirant_acier_beton_arme</code>, <code>tirant_permanent_acier_precontrainte</code> and
 * <code>tirant_provisoire_acier_precontrainte</code>, respectively.
 * 
 */

public enum AnchorType implements XMLExportableEnum<AnchorType> {
    
    /** Anchor made of structural steel. */
    
    ANCHOR_MADE_OF_STRUCTURAL_STEEL {
        // toString returns the localized label, so anywhere this constant is displayed shows that
        // text rather than the constant name.
        @Override
        public String toString() {
            return Resource.getLabel("tirant_acier_construction");
        }
    },
     
    /** Anchor made of reinforced concrete steel. */
    
    ANCHOR_MADE_OF_REINFORCED_CONCRETE_STEEL {
        // The displayed text comes from the tirant_acier_beton_arme label.
        @Override
        public String toString() {
            return Resource.getLabel("tirant_acier_beton_arme");
        }
    },
     
    /** Permanent anchor made of prestressing steel. */
    
    PERMANENT_ANCHOR_MADE_OF_PRESTRESSING_STEEL {
        // The displayed text comes from the tirant_permanent_acier_precontrainte label.
        @Override
        public String toString() {
            return Resource.getLabel("tirant_permanent_acier_precontrainte");
        }
    },
     
    /** Provisional anchor made of prestressing steel. */
    
    PROVISIONAL_ANCHOR_MADE_OF_PRESTRESSING_STEEL {
        // The displayed text comes from the tirant_provisoire_acier_precontrainte label.
        @Override
        public String toString() {
            return Resource.getLabel("tirant_provisoire_acier_precontrainte");
        }
    };
}
