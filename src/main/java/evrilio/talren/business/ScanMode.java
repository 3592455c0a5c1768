package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * [Business Enumeration]
 * <p>
 *     Defines the scan mode to be used to optimize a failure mechanism by geometry changes.
 * </p>
 */
public enum ScanMode implements XMLExportableEnum<ScanMode> {
    /**
     * toString is a localized display label, not an identifier.
     */
    STEP_SCAN {
        @Override
        public String toString() {
            return Resource.getLabel("balayage_par_pas");
        }
    }, ANGLE_SCAN {
        @Override
        public String toString() {
            return Resource.getLabel("balayage_par_angles");
        }
    }
}
