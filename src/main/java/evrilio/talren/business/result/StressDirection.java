/*
 * Sets the sign convention of a stress: convertValue leaves values unchanged for NOT_DETERMINED
 * and TENSION and negates them for COMPRESSION, so 5.0 becomes -5.0.
 */
package evrilio.talren.business.result;

import evrilio.common.Resource;

public enum StressDirection{

    /**
     * Keeps the default enum toString, unlike the other two constants, whose text comes from
     * Resource labels.
     */
    NOT_DETERMINED{
        @Override
        public double convertValue(double value) {
            return value;
        }
    },

    TENSION {
        @Override
        public String toString() {
            return Resource.getLabel("traction");
        }

        @Override
        public double convertValue(double value) {
            return value;
        }
    },

    COMPRESSION{
        @Override
        public String toString() {
            return Resource.getLabel("compression");
        }

        @Override
        public double convertValue(double value) {
            return -value;
        }
    };

    /**
     * True for TENSION and COMPRESSION only.
     */
    public boolean isVerbose() {
        return this!=NOT_DETERMINED;
    }

    public abstract double convertValue(double value);
}
