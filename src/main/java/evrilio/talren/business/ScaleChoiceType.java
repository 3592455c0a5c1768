/*
 * Lists the three ways a scale can be chosen. Each constant overrides toString to return its
 * localized label from Resource, so the displayed text does not come from the constant name.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * [Business Enumeration]
 * Way the scale is chosen.
 */
public enum ScaleChoiceType implements XMLExportableEnum<ScaleChoiceType> {
    OPTIMIZED_SCALE {
        @Override
        public String toString() {
            return Resource.getLabel("echelle_optimisee");
        }
    }, AUTOMATICALLY_KUTSCHED_SCALE {
        @Override
        public String toString() {
            return Resource.getLabel("echelle_automatique_basee_sur_kutchs_specifies");
        }
    }, MANUAL_SCALE {
        @Override
        public String toString() {
            return Resource.getLabel("echelle_manuelle");
        }
    }
}
