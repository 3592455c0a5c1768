package evrilio.talren.business;

/**
 * Unmodifiable groundwater bottom point, with no specific behaviour compared to
 * {@link ReadOnlyMixedGroundwaterPoint}.
 */
public interface ReadOnlyGroundwaterBottomPoint extends ReadOnlyMixedGroundwaterPoint {
	
}
