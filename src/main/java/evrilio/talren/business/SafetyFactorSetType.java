/*
 * Enumerates safety factor set types and sorts them into Eurocode, Eurocode 2020 and NF P 94 281
 * families by the text of each constant's name, with NEUTRAL in none. Each family has its own
 * lookup: a conventional XF value for the two Eurocode families and a conventional situation
 * nature for NF. A type outside a lookup's family gets NaN or null from it.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportableEnum;

/**
 * [Business Enumeration]
 * Type of a safety factor set.
 */
public enum SafetyFactorSetType implements XMLExportableEnum<SafetyFactorSetType> {
    NEUTRAL,
    EUROCODE_FUNDAMENTAL_COMMON,
    EUROCODE_FUNDAMENTAL_SENSIBLE,
    EUROCODE_SEISMIC,
    EUROCODE_2020_PERMANENT_COMMON,
    EUROCODE_2020_PERMANENT_SENSIBLE,
    EUROCODE_2020_SHORT_TERM_COMMON,
    EUROCODE_2020_SHORT_TERM_SENSIBLE,
    EUROCODE_2020_ACCIDENTAL_COMMON,
    EUROCODE_2020_ACCIDENTAL_SENSIBLE,
    EUROCODE_2020_SEISMIC,
    NF_P_94_281_LONG_TERM_COMMON,
    NF_P_94_281_SHORT_TERM_COMMON,
    NF_P_94_281_LONG_OR_SHORT_TERM_SENSIBLE,
    NF_P_94_281_ACCIDENTAL,
    NF_P_94_281_SEISMIC,
    ;
    
    /**
     * The check is name-based, so renaming a constant changes its family. A name holding both
     * EUROCODE and 2020 counts only as Eurocode 2020: EUROCODE_SEISMIC is Eurocode, while
     * EUROCODE_2020_SEISMIC is not.
     */
    public boolean isEurocode() {
        return this.name().contains("EUROCODE") && !isEurocode2020();
    }

    public boolean isEurocode2020() {
        return this.name().contains("2020");
    }

    public boolean isNFP94281() {
        return this.name().contains("NF_P_94_281");
    }

    /**
     * Covers the three Eurocode constants. Any other type, including Eurocode 2020 ones, gives
     * NaN.
     */
    public double getEurocodeConventionalXFValue() {
        if (!isEurocode()) return Double.NaN;
        if(this == EUROCODE_FUNDAMENTAL_COMMON) {
            return 1.1;
        }
        if(this == EUROCODE_FUNDAMENTAL_SENSIBLE) {
            return 1.2;
        }
        if(this == EUROCODE_SEISMIC) {
            return 1.0;
        }
        return Double.NaN;
    }

    /**
     * Every Eurocode 2020 constant has a value here, so NaN comes only from types outside that
     * family. Sensible sets take 1.2, for example EUROCODE_2020_SHORT_TERM_SENSIBLE, while
     * accidental and seismic ones take 1.
     */
    public double getEurocode2020ConventionalXFValue() {
        if (!isEurocode2020()) return Double.NaN;
        if(this == EUROCODE_2020_PERMANENT_COMMON) {
            return 1.1;
        }
        if(this == EUROCODE_2020_PERMANENT_SENSIBLE) {
            return 1.2;
        }
        if(this == EUROCODE_2020_SHORT_TERM_COMMON) {
            return 1.05;
        }
        if(this == EUROCODE_2020_SHORT_TERM_SENSIBLE) {
            return 1.2;
        }
        if(this == EUROCODE_2020_ACCIDENTAL_COMMON) {
            return 1d;
        }
        if(this == EUROCODE_2020_ACCIDENTAL_SENSIBLE) {
            return 1d;
        }
        if(this == EUROCODE_2020_SEISMIC) {
            return 1d;
        }
        return Double.NaN;
    }
    
    /**
     * The long-term common, short-term common and sensible NF sets all share LONG_OR_SHORT_TERM.
     * Every NF constant maps to a nature, so null signals a non-NF type.
     */
    public SituationNature getConventionalSituationNature() {
        if(!isNFP94281()) {
            return null;
        }
        if(this == NF_P_94_281_LONG_TERM_COMMON || this == NF_P_94_281_SHORT_TERM_COMMON
                || this == NF_P_94_281_LONG_OR_SHORT_TERM_SENSIBLE) {
            return SituationNature.LONG_OR_SHORT_TERM;
        } else if(this == NF_P_94_281_ACCIDENTAL) {
            return SituationNature.ACCIDENTAL;
        } else if(this == NF_P_94_281_SEISMIC) {
            return SituationNature.SEISMIC;
        }
        return null;
    }
}
