/*
 * Selects how a compiled distributed load is drawn: its colour, angle and label placement.
 */
package evrilio.talren.gui.painter;

public enum CompiledDistributedLoadPaintMode {
    PROJECT_LOAD,
    ACTIVE_EARTH_PRESSURE_LOAD,
    PASSIVE_EARTH_PRESSURE_LOAD,
    INTERSTITIAL_PRESSURE_LOAD,
    UPSTREAM_WATER_LOAD,
    DOWNSTREAM_WATER_LOAD,
    BASE_WATER_LOAD
}
