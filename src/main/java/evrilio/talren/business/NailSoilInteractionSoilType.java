/*
 * Supplies the two coefficients the CPT law in NailSoilInteractionLawType needs: the stiffness is
 * Kf = betaK * qc / b and the pressure is P = qc / betaP. Sandy, intermediate and clayey soils
 * have rising betaK (2.25, 3.75, 6.0) and falling betaP (13, 10, 5), each constant also giving a
 * display label through Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Defines different types of soil type.
 */
public enum NailSoilInteractionSoilType implements XMLExportableEnum<NailSoilInteractionSoilType> {
    SANDY_SOILS {
        @Override
        public String toString() {return Resource.getLabel("sol_sableux");}
        @Override
        public double getBetaK() {return 2.25;}
        @Override
        public double getBetaP() {return 13;}
    },

    INTERMEDIATE_SOILS {
        @Override
        public String toString() {return Resource.getLabel("sol_intermediaire");}
        @Override
        public double getBetaK() {return 3.75;}
        @Override
        public double getBetaP() {return 10;}
    },

    CLAYEY_SOILS {
        @Override
        public String toString() {return Resource.getLabel("sol_argileux");}
        @Override
        public double getBetaK() {return 6.0;}
        @Override
        public double getBetaP() {return 5;}
    },

    CHALK_AND_MARL {
        @Override
        public String toString() {return Resource.getLabel("craie_et_marne");}
        // Chalk and marl delegate both values to SANDY_SOILS, so changing the sandy values changes
        // these too.
        @Override
        public double getBetaK() {return SANDY_SOILS.getBetaK();}
        @Override
        public double getBetaP() {return SANDY_SOILS.getBetaP();}
    };

    public abstract double getBetaK();

    public abstract double getBetaP();
}
