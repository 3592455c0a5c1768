package evrilio.talren.business;

import java.util.Map;
import java.util.Set;

import evrilio.common.Sequence;

/**
 * Contains the earth pressure profile and any correlated information
 */
public interface EarthPressureCompilationResult {

	/**
	 * Gives a non redundant list of soil layers
	 */
	public Sequence<ReadOnlySoilLayer> getDistinctSoilLayers();

	/**
	 * Gives Z max values for soil layers
	 */
	public Map<ReadOnlySoilLayer, Double> getZTopMap();

	/**
	 * Gives Z min values for soil layers
	 */
	public Map<ReadOnlySoilLayer, Double> getZBottomMap();

	/**
	 * Gives a sequence of starting points
	 */
	public Sequence<Vertex> getStartPoints();

	/**
	 * Gives a sequence of ending points
	 */
	public Sequence<Vertex> getEndPoints();

	/**
	 * Gives the sequence of affected soil layers for the different integration faces
	 */
	public Sequence<ReadOnlySoilLayer> getAffectedSoilLayers();

	/**
	 * Gives the compilation errors
	 */
	public Set<EarthPressureCompilationError> getErrors();
}
