package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Each constant names a tensile rule and a shear rule: TCAL/TNUL mean tensile calculated or null,
 * CIMP/CCAL mean shear imposed or calculated. The predicates below depend on this naming.
 */
public enum NailCalculationRule implements XMLExportableEnum<NailCalculationRule>, CodedEnum {
    TCAL_CIMP {
        @Override
        public String toString() {return Resource.getLabel("tcal_cimp");}
        @Override
        public String toShortString() {return Resource.getLabel("tcal_cimp_court");}
    },

    TNUL_CCAL {
        @Override
        public String toString() {return Resource.getLabel("tnul_ccal");}
        @Override
        public String toShortString() {return Resource.getLabel("tnul_ccal_court");}
    },

    TCAL_CCAL {
        @Override
        public String toString() {return Resource.getLabel("tcal_ccal");}
        @Override
        public String toShortString() {return Resource.getLabel("tcal_ccal_court");}
    },

    TNUL_CCAL_WIZARD {
        @Override
        public String toString() {return Resource.getLabel("tnul_ccal_assistant");}
        @Override
        public String toShortString() {return Resource.getLabel("tnul_ccal_assistant_court");}
    };

    public abstract String toShortString();

    /**
     * The code is the ordinal, so reordering or inserting constants changes every stored code.
     * Append new constants at the end only.
     */
    @Override
    public int getCode() {return ordinal();}
    /**
     * Returns {@code true} if the tensile resistance is null, otherwise returns {@code false}
     */
    public boolean isTensileNull() {return this == TNUL_CCAL || this == TNUL_CCAL_WIZARD;}
    /**
     * Returns {@code true} if the tensile resistance is calculated, otherwise returns {@code false}
     */
    public boolean isTensileCalculated() {return !isTensileNull();}
    /**
     * Returns {@code true} if the shear resistance is imposed, otherwise returns {@code false}
     */
    public boolean isShearImposed() {return this == TCAL_CIMP;}
    /**
     * Returns {@code true} if the shear resistance is calculated, otherwise returns {@code false}
     */
    public boolean isShearCalculated() {return !isShearImposed();}
    /**
     * Returns {@code true} if the shear resistance is calculated with the wizard, otherwise returns {@code false}
     */
    public boolean isShearCalculatedWithWizard() {return this == TNUL_CCAL_WIZARD;}

    /**
     * Returns the {@code NailCalculationRule} based on the integer value coming from PRJs. The default value is
     * {@code TCAL_CIMP}.
     */
    public static NailCalculationRule getNailCalculationRuleFromPRJ(int prjValue) {
        // PRJ values are 1-based and do not match getCode(). PRJ 1 gives ordinal 0.
        // TNUL_CCAL_WIZARD has no PRJ value.
        switch (prjValue) {
            case 1: return TCAL_CIMP;
            case 2: return TNUL_CCAL;
            case 3: return TCAL_CCAL;
        }
        // Any unknown PRJ value, including 0 and negatives, falls back to TCAL_CIMP rather than
        // failing.
        return TCAL_CIMP;
    }
}
