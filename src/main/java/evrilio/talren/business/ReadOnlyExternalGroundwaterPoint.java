package evrilio.talren.business;

/**
 * Unmodifiable external groundwater point, with no specific behaviour compared to
 * {@link ReadOnlyMixedGroundwaterPoint}.
 */
public interface ReadOnlyExternalGroundwaterPoint extends ReadOnlyMixedGroundwaterPoint {
	
}
