package evrilio.talren.business.generic;

import evrilio.talren.business.Vertex;

/**
 * Punkt zakresu cisnienia porowego.
 */
public interface GenericInterstitialPressureRangePoint extends Vertex {;}
