/*
 * Enumerates three ways a nail head stress value is obtained (typed in by hand, set by automatic
 * adjustment, or taken from a reference situation), each with a toString label looked up through
 * Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum NailHeadStressProcessType implements XMLExportableEnum<NailHeadStressProcessType> {
    MANUAL_ENTRY {
        @Override
        public String toString() {return Resource.getLabel("entree_manuelle");}
    },
    AUTOMATIC_ADJUSTMENT {
        @Override
        public String toString() {return Resource.getLabel("ajustement_automatique");}
    },
    VALUE_FROM_A_REFERENCE_SITUATION {
        @Override
        public String toString() {return Resource.getLabel("valeur_recuperee_situation_reference");}
    };

}
