/*
 * Read-only link between one wall combination and one wall action, carrying the gamma and psi
 * coefficients and the psi type for that pair.
 */
package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

public interface ReadOnlyWallCombinationActionTerm extends Controllable {

	public ReadOnlyWallCombination getWallCombination();

	public ReadOnlyWallAction getWallAction();

	public double getGamma();

	public double getPsi();

	public PsiType getPsiType();
}
