/*
 * Nail material choices, steel or reinforced concrete, whose toString returns a label looked up
 * through Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum NailMaterial implements XMLExportableEnum<NailMaterial> {
    STEEL {
        @Override
        public String toString() {return Resource.getLabel("acier");}
    },
    REINFORCED_CONCRETE {
        @Override
        public String toString() {return Resource.getLabel("beton_arme");}
    }
}
