/*
 * Names three alternative polygonization modes; a variable of this type holds exactly one.
 */
package evrilio.talren.business;

public enum PolygonizationMode
	{
	NORMAL,

	BLIND,

	UNCHANGED_BOUNDS
	}
