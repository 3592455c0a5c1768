package evrilio.talren.business;

/**
 * Unmodifiable anchor reinforcing the studied system.
 */
public interface ReadOnlyAnchor extends ReadOnlyReinforcement, AnchorWizardable {
	
	/**
	 * Return the origin of the Qs used to compute the axial resistance of the anchor.
	 * 
	 * @return the origin of the Qs values, that is from Qs curves or from tests.
	 */
	QsOrigin getQsOrigin();
	
	/**
	 * Test whether Rqs is calculated from Qs and&nbsp;&alpha; (true) or directly (false).
	 * 
	 * @return true if Rqs is calculated from Qs and&nbsp;&alpha; and false otherwise.
	 */
	boolean isRqsCalculatedFromQsAndAlpha();
	
}
