/*
 * Turns absolute Ahg and Avg values into signed ones according to the chosen combination. The
 * manual-or-undefined constant and POSITIVE_POSITIVE return both values unchanged. Otherwise each
 * NEGATIVE in a constant's name negates the matching value, the first word for Ahg and the second
 * for Avg. Example: Ahg 0.2 and Avg 0.1 become -0.2 and 0.1 under NEGATIVE_POSITIVE, and -0.2 and
 * -0.1 under NEGATIVE_NEGATIVE.
 */
package evrilio.talren.business.result;

public enum SeismicCombination {
    NO_SEISMIC_CHARACTERISTICS_DEFINED_OR_MANUAL_COMBINATION {
        @Override
        public double getRelativeAhgValue(final double absoluteAhgValue) {
            return absoluteAhgValue;
        }
        
        @Override
        public double getRelativeAvgValue(final double absoluteAvgValue) {
            return absoluteAvgValue;
        }
    },
    AUTOMATIC_COMBINATION_POSITIVE_POSITIVE {
        @Override
        public double getRelativeAhgValue(final double absoluteAhgValue) {
            return absoluteAhgValue;
        }
        
        @Override
        public double getRelativeAvgValue(final double absoluteAvgValue) {
            return absoluteAvgValue;
        }
    },
    AUTOMATIC_COMBINATION_POSITIVE_NEGATIVE {
        @Override
        public double getRelativeAhgValue(final double absoluteAhgValue) {
            return absoluteAhgValue;
        }
        
        @Override
        public double getRelativeAvgValue(final double absoluteAvgValue) {
            return -absoluteAvgValue;
        }
    },
    AUTOMATIC_COMBINATION_NEGATIVE_POSITIVE {
        @Override
        public double getRelativeAhgValue(final double absoluteAhgValue) {
            return -absoluteAhgValue;
        }
        
        @Override
        public double getRelativeAvgValue(final double absoluteAvgValue) {
            return absoluteAvgValue;
        }
    },
    AUTOMATIC_COMBINATION_NEGATIVE_NEGATIVE {
        @Override
        public double getRelativeAhgValue(final double absoluteAhgValue) {
            return -absoluteAhgValue;
        }
        
        @Override
        public double getRelativeAvgValue(final double absoluteAvgValue) {
            return -absoluteAvgValue;
        }
    };
    
    /**
     * True for the four automatic constants and false only for the manual-or-undefined one, even
     * though POSITIVE_POSITIVE yields the same values as that one.
     */
    public boolean isMultiCombination() {
        return this != NO_SEISMIC_CHARACTERISTICS_DEFINED_OR_MANUAL_COMBINATION;
    }
    
    public abstract double getRelativeAhgValue(final double absoluteAhgValue);
    public abstract double getRelativeAvgValue(final double absoluteAvgValue);
}
