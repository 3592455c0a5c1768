/*
 * Three steel kinds a nail can use: reinforced concrete steel, prestress steel, and structural or
 * tempering steel. Each constant overrides toString to fetch its display label through Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum NailSteelType implements XMLExportableEnum<NailSteelType> {
    REINFORCED_CONCRETE_STEEL {
        @Override
        public String toString() {return Resource.getLabel("armature_acier_beton_arme");}
    },
    PRESTRESS_STEEL {
        @Override
        public String toString() {return Resource.getLabel("armature_acier_precontrainte");}
    },
    STRUCTURAL_OR_TEMPERING_STEEL {
        @Override
        public String toString() {return Resource.getLabel("armature_acier_construction");}
    }
}
