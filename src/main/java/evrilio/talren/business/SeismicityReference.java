/*
 * Enumerates three seismicity references. Each constant's toString returns the text
 * Resource.getLabel gives for a fixed key, so the display text comes from resources rather than
 * from the constant name.
 */
package evrilio.talren.business;

import evrilio.common.Resource;

public enum SeismicityReference {
    AMBRASEYS_MENU_1988 {

        @Override
        public String toString() {
            return Resource.getLabel("ambraseys_menu_1988");
        }
    },
    JIBSON_2007 {

        @Override
        public String toString() {
            return Resource.getLabel("jibson_2007");
        }
    },
    LAZARI_PADOPOULOS_2012 {

        @Override
        public String toString() {
            return Resource.getLabel("lazari_padopoulos_2012");
        }
    }
}
