/*
 * Two shear calculation modes for a nail, loading by point loads or by free soil displacement,
 * each constant's toString returning its label from Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Defines the different ways of calculating the shear
 */
public enum NailShearCalculationType implements XMLExportableEnum<NailShearCalculationType> {
    LOADING_BY_POINT_LOADS {
        @Override
        public String toString() {return Resource.getLabel("chargement_efforts_ponctuels");}
    },
    LOADING_BY_FREE_SOIL_DISPLACEMENT {
        @Override
        public String toString() {return Resource.getLabel("chargement_deplacement_libre_sol");}
    }
}
