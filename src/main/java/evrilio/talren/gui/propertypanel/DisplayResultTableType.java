package evrilio.talren.gui.propertypanel;

/**
 * The type of result table that the user wants to display.
 */
public enum DisplayResultTableType
{
	/**
	 * Perturbation and non-perturbation variants exist for both circular and polygonal surfaces.
	 */
	PERTURBATIONS_CIRCULAR_SURFACE,
	PERTURBATIONS_POLYGONAL_SURFACE,
	YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE,
	NON_PERTURBATIONS_CIRCULAR_SURFACE,
	NON_PERTURBATIONS_POLYGONAL_SURFACE,
	;
}
