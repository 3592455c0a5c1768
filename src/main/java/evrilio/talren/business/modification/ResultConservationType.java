/*
 * Kinds of result clearing, passed to Modification.conservate.
 */
package evrilio.talren.business.modification;

public enum ResultConservationType {
    RESULT_FILES_REMOVAL, SHEAR_VALUES_CLEARING, CALCULATED_INTERSTITIAL_PRESSURE_MESH_CLEARING,
    COMBINATIONS_CLEARING, WALL_EARTH_PRESSURE_DIAGRAMS_CLEARING
}
