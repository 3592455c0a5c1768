/*
 * Three reliability classes, each fixing two beta limits. The ELU limit rises by 0.5 per class:
 * 4.2 for RC1, 4.7 for RC2 and 5.2 for RC3. The ELS limit stays 2.9 for all three.
 */
package evrilio.talren.business.result;

import evrilio.common.xml.XMLExportableEnum;

public enum ReliabilityClass implements XMLExportableEnum<ReliabilityClass> {
    RC1 {
        @Override
        public double getELUBetaLimit() {
            return 4.2;
        }
        
        @Override
        public double getELSBetaLimit() {
            return 2.9;
        }
    },
    RC2 {
        @Override
        public double getELUBetaLimit() {
            return 4.7;
        }
        
        @Override
        public double getELSBetaLimit() {
            return 2.9;
        }
    },
    RC3 {
        @Override
        public double getELUBetaLimit() {
            return 5.2;
        }
        
        @Override
        public double getELSBetaLimit() {
            return 2.9;
        }
    };
    
    public abstract double getELUBetaLimit();
    public abstract double getELSBetaLimit();
}
