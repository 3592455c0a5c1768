/*
 * Enumerates scan types, each giving a fixed count of calculation cycles and a localized label.
 * Constants are stored as integer codes equal to their ordinal, and getScanTypeFromCode reverses
 * that mapping. The two single-mechanism types supply a separate label for walls, while the others
 * reuse their general label.
 */
package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * [Business Enumeration]
 * Scan type, giving the number of calculation cycles to run.
 */
public enum ScanType implements XMLExportableEnum<ScanType>, CodedEnum {
    /**
     * The stepped counts equal 180 / step + 1: for example 180 / 10 + 1 = 19, 180 / 7.5 + 1 = 25
     * and 180 / 2.5 + 1 = 73.
     */
    BY_STEPS_OF_10_DEGREES {
        @Override
        public int getCalculationCycleCount() {
            return 19;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("pas_de_10");
        }
    },
    BY_STEPS_OF_7_5_DEGREES {
        @Override
        public int getCalculationCycleCount() {
            return 25;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("pas_de_7_5");
        }
    },
    BY_STEPS_OF_5_DEGREES {
        @Override
        public int getCalculationCycleCount() {
            return 37;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("pas_de_5");
        }
    },
    BY_STEPS_OF_2_5_DEGREES {
        @Override
        public int getCalculationCycleCount() {
            return 73;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("pas_de_2_5");
        }
    },
    /**
     * Single variants run exactly one cycle and override toWallString with a mechanism label
     * instead of the spiral one.
     */
    SINGLE_SPIRAL {
        @Override
        public int getCalculationCycleCount() {
            return 1;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("spiral_unique");
        }
        
        @Override
        public String toWallString() {
            return Resource.getLabel("mecanisme_unique");
        }
    },
    SINGLE_PLANE_SPIRAL {
        @Override
        public int getCalculationCycleCount() {
            return 1;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("spiral_unique_plane");
        }
        
        @Override
        public String toWallString() {
            return Resource.getLabel("mecanisme_unique_plan");
        }
    };
    
    public abstract int getCalculationCycleCount();
    
    /**
     * The code is the ordinal, so inserting or reordering constants changes existing codes and
     * what getScanTypeFromCode returns for stored codes.
     */
    @Override
    public int getCode() {
        return this.ordinal();
    }
    
    public String toWallString() {
        return toString();
    }
    
    /**
     * Searches all constants in order and returns null, instead of throwing, for a code outside 0
     * to 5.
     */
    public static ScanType getScanTypeFromCode(int code) {
        for(ScanType scanType : ScanType.values()) {
            if(scanType.getCode() == code) {
                return scanType;
            }
        }
        //unknown code
        return null;
    }
}
