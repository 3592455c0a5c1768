/*
 * Outcomes that an instruction's execute can report: one success value, then failures for unknown
 * commands, bad quoting or numbers, wrong parameter counts, wrong context, and missing or
 * duplicate objects.
 */
package evrilio.talren.gui.script;

public enum ExecutionState {

    EXECUTED_SUCCESSFULLY,
    UNKNOWN_INSTRUCTION,
    OPENING_QUOTES_NOT_FOUND,
    CLOSING_QUOTES_NOT_FOUND,
    EMPTY_STRING,
    UNPARSABLE_DOUBLE,
    UNPARSABLE_INTEGER,
    UNPARSABLE_COLOR,
    TOO_MANY_PARAMETERS,
    TOO_FEW_PARAMETERS,
    BAD_PARAMETERS,
    BAD_CONTEXT,
    POINT_1_NOT_FOUND,
    POINT_2_NOT_FOUND,
    SOIL_LAYER_NOT_FOUND,
    POLYGON_NOT_FOUND,
    SAFETY_FACTOR_SET_NOT_FOUND,
    SAFETY_FACTOR_SET_ALREADY_ADDED
}
