/*
 * Enumerates five seismicity zones that can be exported to XML through XMLExportableEnum. Each
 * constant's toString returns its label from Resource by a fixed key. Each constant also returns a
 * fixed value from getAg, rising from 0.4 for ZONE_1 through 0.7, 1.1 and 1.6 to 3 for ZONE_5.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum SeismicityZone implements XMLExportableEnum<SeismicityZone> {

    ZONE_1 {

        @Override
        public String toString() {
            return Resource.getLabel("zone_sismique_1");
        }

        @Override
        public double getAg() {
            return 0.4;
        }
    },
    ZONE_2 {

        @Override
        public String toString() {
            return Resource.getLabel("zone_sismique_2");
        }

        @Override
        public double getAg() {
            return 0.7;
        }

    },
    ZONE_3 {

        @Override
        public String toString() {
            return Resource.getLabel("zone_sismique_3");
        }

        @Override
        public double getAg() {
            return 1.1;
        }

    },
    ZONE_4 {

        @Override
        public String toString() {
            return Resource.getLabel("zone_sismique_4");
        }

        @Override
        public double getAg() {
            return 1.6;
        }

    },
    ZONE_5 {

        @Override
        public String toString() {
            return Resource.getLabel("zone_sismique_5");
        }

        @Override
        public double getAg() {
            return 3.;
        }

    };

    /**
     * Every constant must override this, so a zone added without a value will not compile.
     */
    public abstract double getAg();

}
