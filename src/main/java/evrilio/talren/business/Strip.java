package evrilio.talren.business;

/**
 * A strip (real or virtual).
 */
public interface Strip extends ReadOnlyStrip, Reinforcement {
	/** Sets the unit weight of the strip. */
	public void setBackfillVolumicWeight(double value);

	/** Set the weighting type at top and bottom of the strip. */
	public void setWeightingType(WeightingType weightingType);
	
	/**
	 * Sets the coefficient used at top of the strip.
	 * 
	 * Rigth normal stress is multiplied by this value to get the stress above and avoid points of
	 * inflexion if mu0 is superior to mu1.
	 */
	public void setMu0(double value);
	
	/**
	 * Sets the coefficient used at bottom of the strip.
	 * 
	 * Rigth normal stress is multiplied by this value to get the stress above and avoid points of
	 * inflexion if mu0 is superior to mu1.
	 */
	public void setMu1(double value);
}
