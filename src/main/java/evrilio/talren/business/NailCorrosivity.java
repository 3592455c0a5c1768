/*
 * Lists the corrosivity classes a nail can be assigned, each pairing a display label fetched
 * through Resource.getLabel with a fixed coefficient returned by getA. The coefficient is zero for
 * NAIL_PROTECTED and rises with each class: 0.000025, then 0.0000375, then 0.00005 for
 * HIGH_CORROSIVITY.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum NailCorrosivity implements XMLExportableEnum<NailCorrosivity> {
    NAIL_PROTECTED {
        @Override
        public double getA() {
            return 0;
        }

        @Override
        public String toString() {
            return Resource.getLabel("clou_protege");
        }
    },

    LOW_CORROSIVITY {
        @Override
        public double getA() {
            return 0.000025;
        }

        @Override
        public String toString() {
            return Resource.getLabel("corrosivite_faible");
        }
    },

    MEDIUM_CORROSIVITY {
        @Override
        public double getA() {
            return 0.0000375;
        }

        @Override
        public String toString() {
            return Resource.getLabel("corrosivite_moyenne");
        }
    },

    HIGH_CORROSIVITY {
        @Override
        public double getA() {
            return 0.00005;
        }

        @Override
        public String toString() {
            return Resource.getLabel("corrosivite_elevee");
        }
    };

    /**
     * Each constant must override this, so a new class needs its own value; there is no shared
     * default.
     */
    public abstract double getA();
}
