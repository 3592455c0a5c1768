package evrilio.talren.business.generic;

import evrilio.talren.business.Vertex;

/**
 * Punkt zakresu parcia gruntu.
 */
public interface GenericEarthPressureRangePoint extends Vertex {;}
