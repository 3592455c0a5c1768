/*
 * The four kinds of shear series ShearChart can draw.
 */
package evrilio.talren.gui.wizard;

public enum ShearCurveType {
	EXTERNAL,
	INTERNAL,
	MINIMAL,
	WHOLE;
}
